/*
 * Shows the signed-in user's avatar, nickname, username and masked phone number, all read from
 * KvDataUtil, and links the rows to other screens or actions. A new avatar takes this path: a
 * permission request, then the PictureSelector gallery, then onActivityResult, which previews the
 * image and queues it in mFiles, then onLoad, which gets OSS credentials, uploads the file and
 * stores the returned URL under "avatar". Returning from the username screen reloads that row.
 * Either return sets ischange, so the back row reports result 123 to the caller. Logout and
 * account cancellation each call an ApiService endpoint, and its callback decides the next screen.
 */
package com.fenlenor.tjej.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.OSSClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.oss_upload_file.OSSClientUtil;
import com.fenlenor.tjej.oss_upload_file.OSSUploadFiles;
import com.fenlenor.tjej.utils.ActivityCollectorUtil;
import com.fenlenor.tjej.utils.BaseDialog;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.GlideCacheEngine;
import com.fenlenor.tjej.utils.GlideEngine;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.PermissionsUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@Route(path = "/saas/mine/setting")
public class SettingActivity extends BaseActivity implements BaseInterface {


    RelativeLayout rela_setting_back, rela_head, rela_name, rela_user_name, rela_modify, rela_password, rela_cancellation;
    CircleImageView cirima_head;
    private File file;
    private BaseDialog.Builder ibuilder;//dialog
    LinearLayout lin_login_out;
    TextView tx_name, tx_user_name,tx_modify;
    /**
     * Request codes that onActivityResult tells apart. USER_NAME has the same value, 2, that
     * UserNameActivity passes to setResult on success, but only the request code is checked here.
     */
    private final int REQUEST_CODE_CHOOSE_PHOTO_ALBUM = 1;
    private final int USER_NAME = 2;
    /**
     * Set whenever the picker or the username screen returns, whatever its result code, and read
     * only by the back row.
     */
    private boolean ischange = false;
    /**
     * Stays null when no avatar is stored, and Glide is then given null in initData.
     */
    private String strLoad;
    private String mAvatar;
    /**
     * Files queued for the OSS upload: the image just picked, which replaces any earlier one, and
     * onLoad passes the list starting at index 0.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {

        rela_setting_back = findViewById(R.id.rela_setting_back);

        rela_head = findViewById(R.id.rela_head);
        cirima_head = findViewById(R.id.cirima_head);
        rela_name = findViewById(R.id.rela_name);
        rela_user_name = findViewById(R.id.rela_user_name);
        rela_modify = findViewById(R.id.rela_modify);
        rela_password = findViewById(R.id.rela_password);
        rela_cancellation = findViewById(R.id.rela_cancellation);

        lin_login_out = findViewById(R.id.lin_login_out);

        tx_name = findViewById(R.id.tx_name);
        tx_user_name = findViewById(R.id.tx_user_name);
        tx_modify = findViewById(R.id.tx_modify);


    }

    @Override
    public void initData() {
        mAvatar = KvDataUtil.GetAvatar();
        // The stored avatar is a path relative to the OSS domain, and the literal string "null"
        // counts as missing. For example, the avatar "user/a.jpg" is loaded from GetOss_domain() +
        // "user/a.jpg".
        if (!mAvatar.equals("null") && !mAvatar.equals("")) {
            strLoad = KvDataUtil.GetOss_domain() + mAvatar;

        }
        // Drawn with CircleCrop so the server image is round inside the CircleImageView.
        Glide.with(act).load(strLoad).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(cirima_head);
        tx_name.setText(KvDataUtil.GetNickName());
        tx_user_name.setText(KvDataUtil.GetUserName());
        // The regex has no anchors, so the first run of 11 digits is masked: "13812345678" becomes
        // "138****5678". A string with fewer than 11 consecutive digits is shown unchanged.
        String phone = KvDataUtil.GetPhone();
        // 隐藏手机号中间四位
        tx_modify.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

    }

    @Override
    public void initViewOperate() {
        rela_setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 123 tells the opener that the avatar or username may have changed.
                // When nothing changed, the activity finishes without setting a result.
                if (ischange) {
                    setResult(123);
                    finish();
                } else {
                    finish();
                }
            }
        });

        rela_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only from onSuccess, after the camera and storage permissions
                // are granted. It allows one image, compressed at quality 80 unless it is under
                // 100 KB, and the choice returns through onActivityResult with
                // REQUEST_CODE_CHOOSE_PHOTO_ALBUM.
                final PermissionsUtil util = new PermissionsUtil(act);
                util.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                    @Override
                    public void onSuccess() {
                        PictureSelector.create(SettingActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                                .theme(R.style.picture_WeChat_style)// 主题样式设置
                                .isWeChatStyle(true)// 是否开启微信图片选择风格
                                .isWithVideoImage(false)// 图片和视频是否可以同选
                                .maxSelectNum(1)// 最大图片选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine()) // 缓存资源加载引擎
                                .isPreviewImage(true)// 是否可预览图片
                                .isCamera(true)// 是否显示拍照按钮
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .isCompress(true)// 是否压缩
                                .compressQuality(80)// 压缩质量
                                .synOrAsy(true)//同步true或异步false 压缩
                                .isGif(true)// 是否显示gif图片
                                .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验
                                .cutOutQuality(90)// 裁剪输出质量
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(REQUEST_CODE_CHOOSE_PHOTO_ALBUM);
                    }
                });
                util.requestPermissions("相机、存储权限使用说明:", "用于拍照和选择图片上传", Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });

        rela_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result with USER_NAME, so onActivityResult can reload the username
                // when this screen comes back.
                ARouter.getInstance().build("/saas/mine/username").navigation(SettingActivity.this, USER_NAME);

            }

        });

        rela_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so its outcome never reaches onActivityResult
                // and the masked phone text is not refreshed here.
                ARouter.getInstance().build("/saas/mine/changephone").navigation();

            }
        });

        rela_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/saas/mine/changepassword").navigation();
            }
        });

        rela_cancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is closed in both callbacks, so it must be created before the
                // request is sent.
                final Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
                ApiManager.getInstance().create(ApiService.class).postUserHandCheck()
                        .enqueue(new MyCallback<ResponseBody>(act) {
                            @Override
                            public void onSuccessful(Call<ResponseBody> call, String response) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response);
                                } catch (JSONException e) {
                                }
                                String data = Utils_Json.getStrVal(jsonObject, "data");
                                LoadingUtil.closeDialog(mDialog);
                                // "true" in data means work still has to be handed over, and
                                // cancellation is refused with a toast. Any other value opens the
                                // cancellation screen.
                                if (data.equals("true")) {
                                    ToastUtils.show("请先交接当前人员工作，无法注销");
                                } else {
                                    ARouter.getInstance().build("/saas/mine/cacclelation").navigation();
                                }
                            }

                            @Override
                            public void onError(int flag, String message, String response) {
                                ToastUtils.show(message);
                                LoadingUtil.closeDialog(mDialog);
                            }
                        });
            }
        });

        lin_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button carries the confirm-logout label and runs onLoginout. The
                // positive button is the cancel choice and has no listener.
                new DialogUtil(act).builder().setGone().setTitle("确定退出登录？").setCancelable(false).setNegativeButton("确定退出", R.color.blue_3171F2, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoginout();
                    }
                }).setPositiveButton("取消", R.color.blue_3171F2, false, null).show();
            }
        });
    }

    /**
     * Both callbacks close every activity and open the login route, so the user leaves this
     * session even when the server call fails. The error path also shows the server message.
     */
    private void onLoginout() {
        ApiManager.getInstance().create(ApiService.class).post_LoginOut()
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        ActivityCollectorUtil.finishAll();
                        ARouter.getInstance().build("/saas/login").navigation();
                    }

                    @Override
                    public void onError(int flag, String message, String response) {
                        ActivityCollectorUtil.finishAll();
                        ARouter.getInstance().build("/saas/login").navigation();
                        ToastUtils.show(message);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch checks only requestCode and never resultCode, so returning from either screen
        // marks ischange even if the user backed out.
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_PHOTO_ALBUM:
                ischange = true;
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                if (result.size() > 0) {
                    // The real path is used to build the upload file, while getPath is used for
                    // the on-screen preview.
                    file = new File(result.get(0).getRealPath());
                    Glide.with(this).load(result.get(0).getPath()).into(cirima_head);
                    // Size is passed as a byte count in text, and the MIME type is guessed from
                    // the extension. For example, "a.jpg" gives "image/jpeg", and an unknown
                    // extension gives null.
                    FileBean it = new FileBean(
                            result.get(0).getRealPath(),
                            file.getName(),
                            URLConnection.guessContentTypeFromName(file.getName()),
                            String.valueOf(file.length()));
                    // The image is shown before uploading, so the new avatar appears even if the
                    // upload later fails. Only this picture is uploaded.
                    mFiles.clear();
                    mFiles.add(it);
                    onLoad();
                }
                break;
            case USER_NAME:
                ischange = true;
                // Re-reads the username, which UserNameActivity stores under "username" before it
                // finishes.
                tx_user_name.setText(KvDataUtil.GetUserName());
                break;
        }

    }



    /**
     * Builds the uploader, then asks OSSClientUtil for a client and access key. The upload starts
     * only in that callback, sending mFiles from index 0 under the "user/" prefix. On success the
     * first result's URL goes into the key-value store under "avatar". Failure and progress
     * callbacks do nothing, so the stored avatar keeps its old value.
     */
    private void onLoad() {
        final OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        OSSClientUtil util = new OSSClientUtil(act);
        util.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient oss, String accessKeyId) {
                mUploadFiles.uploadFiles(oss, mFiles, 0, accessKeyId, "user/");
            }
        });
        util.getOSSAccredit();
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<FileBean> result, int number) {
                Gson gson = new Gson();
                MyApplication.mkvData.encode("avatar", result.get(0).getUrl());
            }

            @Override
            public void onProgressNumber() {
            }

            @Override
            public void onFailure() {

            }
        });
    }

}
