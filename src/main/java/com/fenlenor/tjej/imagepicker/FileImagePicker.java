package com.fenlenor.tjej.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.imagepicker.bottom_menu.BottomMenuFragment;
import com.fenlenor.tjej.imagepicker.bottom_menu.MenuItem;
import com.fenlenor.tjej.imagepicker.bottom_menu.MenuItemOnClickListener;
import com.fenlenor.tjej.imagepicker.watermark_camera.watermark_data;
import com.fenlenor.tjej.utils.GlideCacheEngine;
import com.fenlenor.tjej.utils.GlideEngine;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片、视频、文件选择
 * Opens a bottom menu (camera, watermark camera, album, project files) on the owner activity and
 * hands the current files plus the new picks to the OnResultListener. The owner forwards its
 * onActivityResult here. Uploading is left to the owner.
 */
public class FileImagePicker {
    /**
     * How many files one opening may add; -1 means no limit of its own.
     */
    public static int maxLength = -1;

    private static final int REQUEST_CAMERA = 6001;
    private static final int REQUEST_WATERMARK = 6002;
    private static final int REQUEST_ALBUM = 6003;
    private static final int REQUEST_PROJECT_FILE = 6004;
    // Album picks per opening when maxLength sets no limit.
    private static final int ALBUM_MAX = 9;

    private Activity act;
    // false leaves the project files entry out of the menu.
    private boolean isProjectFile;
    private ArrayList<FileBean> mCurrent = new ArrayList<>();
    private OnResultListener mListener;

    public FileImagePicker(Activity act) {
        this(act, true);
    }

    public FileImagePicker(Activity act, boolean isProjectFile) {
        this.act = act;
        this.isProjectFile = isProjectFile;
    }

    /**
     * type "图片" offers images only, "图频" images and videos, "图频文件" also project files.
     */
    public void initBottom(ArrayList<FileBean> current, String type) {
        mCurrent = current == null ? new ArrayList<>() : current;
        BottomMenuFragment fm = new BottomMenuFragment();
        List<MenuItem> items = new ArrayList<>();
        items.add(menuItem(fm, "拍照", () -> PictureSelector.create(act)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(REQUEST_CAMERA)));
        items.add(menuItem(fm, "水印相机", () -> watermark_data.startCameraActivity(act, REQUEST_WATERMARK)));
        items.add(menuItem(fm, "从相册选择", () -> PictureSelector.create(act)
                .openGallery(type.equals("图片") ? PictureMimeType.ofImage() : PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_WeChat_style)
                .isWeChatStyle(true)
                .isWithVideoImage(true)
                .maxSelectNum(maxLength == -1 ? ALBUM_MAX : maxLength)
                .imageSpanCount(4)
                .isCamera(false)
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .forResult(REQUEST_ALBUM)));
        if (isProjectFile && type.equals("图频文件")) {
            items.add(menuItem(fm, "项目资料", () -> {
                SelectProjectFileDataActivity.selectProjectFileMap.clear();
                // The project files and their search are those of the project this screen was opened for.
                String project_id = act.getIntent().getStringExtra("project_id");
                if (project_id != null) KvDataUtil.put_project_id(project_id);
                ARouter.getInstance().build("/saas/project/file/data/select").navigation(act, REQUEST_PROJECT_FILE);
            }));
        }
        fm.setMenuItems(items);
        fm.show(act.getFragmentManager(), "BottomMenuFragment");
    }

    private MenuItem menuItem(BottomMenuFragment fm, String text, Runnable action) {
        MenuItem item = new MenuItem();
        item.setText(text);
        item.setMenuItemOnClickListener(new MenuItemOnClickListener(fm, item) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                action.run();
            }
        });
        return item;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.mListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        ArrayList<FileBean> picked = new ArrayList<>();
        switch (requestCode) {
            case REQUEST_CAMERA:
            case REQUEST_ALBUM:
                for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                    picked.add(localFile(media.getRealPath()));
                }
                break;
            case REQUEST_WATERMARK:
                // The watermark camera returns the written photo's path under "path".
                picked.add(localFile(data.getStringExtra("path")));
                break;
            case REQUEST_PROJECT_FILE:
                picked.addAll(SelectProjectFileDataActivity.selectProjectFileMap.values());
                SelectProjectFileDataActivity.selectProjectFileMap.clear();
                break;
            default:
                return;
        }
        ArrayList<FileBean> result = new ArrayList<>(mCurrent);
        result.addAll(picked);
        if (mListener != null) mListener.onResult(result);
    }

    private static FileBean localFile(String path) {
        File file = new File(path);
        String name = file.getName();
        String type = name.substring(name.lastIndexOf(".") + 1);
        return new FileBean(path, name, type, String.valueOf(file.length()));
    }

    public interface OnResultListener {
        void onResult(ArrayList<FileBean> files);
    }
}
