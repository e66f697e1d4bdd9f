/*
 * Static helpers that open images, videos and documents. Images and videos go through ARouter
 * routes, with their data passed as extras. Documents first need storage permission. After that, a
 * copy under the app's storage directory is opened at once or, if absent, downloaded through a
 * FileLoadingDialog that opens it when done.
 */
package com.fenlenor.tjej.file_loading;

import android.Manifest;
import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.utils.PermissionsUtil;
import com.fenlenor.tjej.utils.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * 各类文件的加载工具
 */
public class PictureVideoFilesLoadingUtil {

    /**
     * The list is sent as one JSON string under image_urls, and index chooses which picture is
     * shown first.
     */
    public static void ImageLoading(Activity act, ArrayList<FileBean> image_fileUrl,int index){
            //图片加载
            ARouter.getInstance().build("/file_loading/image/imagepage")
                    .withString("image_urls",new Gson().toJson(image_fileUrl))
                    .withInt("image_index",index)
                    .navigation();
    }

    /*视频加载*/
    public static void VideoLoading(Activity act,String videoPath,String name){
        ARouter.getInstance().build("/file_loading/video/videoplayback")
                .withString("url",videoPath)
                .withString("name",name)
                .navigation();
    }

    /*文件加载*/
    public static void FileLoading(Activity act,String url,String name){
        PermissionsUtil mPermissionsUtil = new PermissionsUtil(act);
        mPermissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
            @Override
            public void onSuccess() {
                //查询本地是否存在该文件
                String path = Util.getInnerSDCardPath() + name;
                File file = new File(path);
                // A name with a ".." segment is never opened from disk here; it falls through to
                // the download dialog, where ApiDownloadFile refuses to write it and reports
                // failure.
                if (hasNoParentSegment(name) && file.exists()){
                    FileLoadingDialog.OpenFile(act,path);
                }else{
                    //如果本地不存在则下载
                    FileLoadingDialog mFileLoadingDialog = new FileLoadingDialog(act,url,name);
                    // Neither the back key nor a touch outside closes it, so only its cancel
                    // button or the download result does.
                    mFileLoadingDialog.setCancelable(false);
                    mFileLoadingDialog.setCanceledOnTouchOutside(false);
                    mFileLoadingDialog.show();
                    // show() must come first, because it creates the dialog and so starts the
                    // download.
                    Util.setDialogAttributes(act,mFileLoadingDialog,0.8);
                }
            }
        });
        // The success callback runs only after both read and write storage permissions are
        // granted.
        mPermissionsUtil.requestPermissions("存储权限使用说明:","用于存储文件到本地", Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean hasNoParentSegment(String fileName){
        if (fileName == null){
            return true;
        }
        for (String part : fileName.split("[/\\\\]")){
            if (part.equals("..")){
                return false;
            }
        }
        return true;
    }

}
