/*
 * A test screen of buttons, each wiring one of the app's helper utilities to a click so it can be
 * tried on its own: file picking, a date-range dialog, a version-check request, a loading spinner,
 * scanning, key-value storage, multi-file upload, image, video and file loading, permission
 * requests, a time picker, a confirm dialog, route navigation and a chart page. The picker and
 * upload buttons share mFiles: the picker's result listener replaces the list, and the upload
 * button sends whatever list is current at click time. onActivityResult forwards results to the
 * picker, while the launcher registered in onCreate receives the result of the routed page started
 * by button 15. The activity also sets a result for its caller as soon as it is created.
 */
package com.fenlenor.tjej;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.bean.CheckVersionBean;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.dialog.add_date_Dialog;
import com.fenlenor.tjej.file_loading.PictureVideoFilesLoadingUtil;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.imagepicker.FileImagePicker;
import com.fenlenor.tjej.oss_upload_file.OSSClientUtil;
import com.fenlenor.tjej.oss_upload_file.OSSUploadFiles;
import com.fenlenor.tjej.project.builder.gantt.GanttActivity;
import com.fenlenor.tjej.qr_code_scan.QrCodeScan;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.PermissionsUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.selectTimeUtil;
import com.wz.caldroid.date_bean;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;

//这是一个模拟页面，用于测试和查看
public class DemoActivity extends BaseActivity {

    /**
     * Built with this activity at field initialisation; it gets its results through the
     * onActivityResult forwarding at the bottom of the class.
     */
    private FileImagePicker mFilePicker = new FileImagePicker(this);
    /**
     * Current selection. It is handed to the picker when it opens and read by the upload button,
     * and the picker's listener replaces it wholesale.
     */
    private ArrayList<FileBean> mFiles = new ArrayList();

    /**
     * Kept as a field rather than a local so the close button's listener can reach the dialog made
     * by the open button.
     */
    private Dialog mDialog;

    /**
     * Registered in onCreate, as the activity result API requires registration before the activity
     * starts; launched only by the returning-route button.
     */
    private ActivityResultLauncher<Intent> resultLauncher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);



        //获取Intent
        Intent intent = getIntent();

        /**
         * 获取传递的参数
         */
        String key1 = intent.getStringExtra("key1");
        String key2 = intent.getStringExtra("key2");


        //用setResult return到上一页的参数
        Intent intent_data = new Intent();
        intent_data.putExtra("key3", "999");
        // Set at once rather than on exit, so whenever this page finishes the caller gets code 1
        // with "key3" = "999", without a second setResult.
        setResult(1, intent_data);



        // The callback reads the result code of the routed page but does nothing else with it.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            int resultCode = result.getResultCode();
        });





        /**
         * 图片文件选择
         */
        findViewById(R.id.activity_zz_button0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFilePicker.initBottom(mFiles,"图频文件");
            }
        });


        mFilePicker.setOnResultListener(new FileImagePicker.OnResultListener() {
            @Override
            public void onResult(ArrayList<FileBean> files) {
                // Replaces the field rather than appending to it, so a later upload click sends
                // exactly the newest selection; the toast shows its size.
                mFiles = files;
                Toast.makeText(act, ""+mFiles.size(), Toast.LENGTH_LONG).show();
            }
        });



        //覆盖日期选择
        findViewById(R.id.activity_zz_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sample entries for the dialog; the third constructor argument matches the second
                // entry.
                ArrayList<date_bean> mArrayList = new ArrayList<date_bean>();
                mArrayList.add(new date_bean("2023-07-11", ""));
                mArrayList.add(new date_bean("2023-07-12", ""));
                mArrayList.add(new date_bean("2023-07-13", ""));


                add_date_Dialog mdDialog = new add_date_Dialog(act, mArrayList, "2023-07-12");
                mdDialog.setCancelable(false);//手机返回键 是否可以关闭弹窗  true可以关闭   false 不可以关闭
                mdDialog.setCanceledOnTouchOutside(false);//背景点击取消
                // A transparent window background removes the system's white frame so only the
                // dialog layout is visible.
                mdDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);//系统背景白色去除
                mdDialog.show();
                //mdDialog需要show之后才可以设置宽度  1.0=100%
                Util.setDialogAttributes(act, mdDialog, 1.0);
                //点击监听事件
                mdDialog.setOnMyClickListener(new add_date_Dialog.OnMyClickListener() {
                    // Left empty, so the chosen start and end values are received but not used.
                    @Override
                    public void onMyClick(String start_time, String end_time) {

                    }
                });
            }
        });


        /**
         * 网络请求检测APP版本
         */
        findViewById(R.id.activity_zz_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new Call is built on every click. enqueue runs it asynchronously and reports
                // back through MyCallback, which is given the activity.
                Call<ResponseBody> call  = ApiManager.getInstance().create(ApiService.class).postCheckversion();
                call.enqueue(new MyCallback<ResponseBody>(act) {

                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response_data) {

                        Log.d("demo_log", response_data);

                        Gson gson = new Gson();
                        // Parses the raw response string into CheckVersionBean; the getter chain
                        // then reads the android section's url (logged) and content (toasted).
                        CheckVersionBean mData= gson.fromJson(response_data, CheckVersionBean.class);
                        Log.d("demo_log", mData.getData().getAndroid().getUrl());

                        ToastUtils.show(mData.getData().getAndroid().getContent());

                    }

                    @Override
                    public void onError(int state_code, String message, String valuse) {

                    }

                });
            }
        });

        /**
         * 转圈
         */
        findViewById(R.id.activity_zz_button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned dialog is stored so the close button can pass it to
                // LoadingUtil.closeDialog.
                mDialog = LoadingUtil.createLoadingDialog(act, "加载中");
            }
        });
        /**
         * 转圈
         */
        findViewById(R.id.activity_zz_button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes whichever dialog the open button stored last.
                LoadingUtil.closeDialog(mDialog);
            }
        });


        /**
         * 丰富的扫码组件
         */
        findViewById(R.id.activity_zz_button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 发起丰富的扫码组件
                QrCodeScan.RichScan(act);
            }
        });


        /**
         * Mkv本地存储
         */
        findViewById(R.id.activity_zz_button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //mKV保存数据
                MyApplication.mkvData.encode("dada", "123");

                //mKV查找数据
                String valuse = MyApplication.mkvData.decodeString("dada", "");
                // The write and read use the same key, so this toast shows "123"; the empty-string
                // default applies only when the key is absent.
                ToastUtils.show(valuse);
            }
        });



        /**
         * OSS多文件上传  callback回调
         */
        findViewById(R.id.activity_zz_button7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the selection as JSON before the upload so it can be compared with the
                // uploaded list logged in onSuccess.
                Log.e("demo_upload", new Gson().toJson(mFiles));

                //OSS 文件多文件上传
                OSSUploadFiles mUploadFiles = new OSSUploadFiles();
                // The upload callback is attached before any upload can start, so onSuccess
                // receives the uploaded list and the file count.
                mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
                    @Override
                    public void onSuccess(ArrayList<FileBean> ossFileList,int fileSize) {
                        Log.e("demo_upload", new Gson().toJson(ossFileList));
                    }

                    @Override
                    public void onFailure() {}
                    @Override
                    public void onProgressNumber() {}
                });

                //OSS client 获取
                OSSClientUtil ossUtil = new OSSClientUtil(act);
                // Two steps: this listener is set first, then getOSSAccredit is called. The upload
                // starts only inside onCallback, once a client and bucket name are supplied,
                // sending mFiles from index 0 under the "test/" prefix.
                ossUtil.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
                    @Override
                    public void onCallback(OSSClient client, String bucketName) {
                        //开始上传到 test/ 路径
                        mUploadFiles.uploadFiles(client, mFiles, 0, bucketName, "test/");
                    }
                });
                // Must come after setOnOSSClientCallback, or there is no listener to start the
                // upload.
                ossUtil.getOSSAccredit();
            }
        });


        /**
         * 加载图片
         */
        findViewById(R.id.activity_zz_button8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // One entry is a local storage path. The other two join the domain stored by
                // KvDataUtil with a file name, so they depend on that domain having been saved.
                ArrayList<FileBean> mURL = new ArrayList<FileBean>();
                mURL.add(new FileBean("/storage/emulated/0/Android/data/com.fenlenor.tjej/files/Documents/50db34cb1199f9bed8466023082d37f8.jpg", "50db34cb1199f9bed8466023082d37f8.jpg", "jpg",""));
                mURL.add(new FileBean(KvDataUtil.GetOss_domain() + "5edbe1380905232876aabf90767ac9c2.jpg", "5edbe1380905232876aabf90767ac9c2.jpg", "jpg",""));
                mURL.add(new FileBean(KvDataUtil.GetOss_domain() + "8d142f18e58fad6d5f202095bee44cd9.png", "8d142f18e58fad6d5f202095bee44cd9.jpg", "jpg",""));


                // Shows the three entries through the loading utility, passing 1 as its third
                // argument.
                PictureVideoFilesLoadingUtil.ImageLoading(act , mURL ,1 );

            }
        });
        /**
         * 视频加载缩略图
         */
        findViewById(R.id.activity_zz_button9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mHyperUrl = "/storage/emulated/0/Android/data/com.fenlenor.tjej/files/Documents/e89ef86981bfc55280601318cc03fa19.mp4";
                String mDatas = "e89ef86981bfc55280601318cc03fa19.mp4";

                // Passes a local video path together with its bare file name.
                PictureVideoFilesLoadingUtil.VideoLoading(act , mHyperUrl, mDatas );

            }
        });



        /**
         * 下载文件
         */
        findViewById(R.id.activity_zz_button10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // The download URL is the stored domain plus the file name, and the same name is
               // passed separately.
               PictureVideoFilesLoadingUtil.FileLoading(act ,KvDataUtil.GetOss_domain() + "e89ef86981bfc55280601318cc03fa19.mp4","e89ef86981bfc55280601318cc03fa19.mp4");


            }
        });


        /**
         * 动态申请权限
         */
        findViewById(R.id.activity_zz_button11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The success callback is set before the request, so the toast shows once the
                // utility reports success.
                PermissionsUtil mPermissionsUtil = new  PermissionsUtil(act);
                mPermissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show("成功");
                    }
                });

                //申请多个权限
                mPermissionsUtil.requestPermissions("相机权限使用说明:", "用于拍视频",
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                         );

            }
        });


        /**
         * 选择时间
         */
        findViewById(R.id.activity_zz_button12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectTimeUtil mSelectTimeUtil = new selectTimeUtil(act) ;

                // Five true flags followed by one false, passed with a pattern that has five
                // fields from year to minute.
                boolean[] datas = {true, true, true, true,true, false};


                /**     选择时间    **/
                mSelectTimeUtil.showDateDialog("选择时间", datas,"yyyy-MM-dd HH:mm" ,"" );

                // The picked time arrives as a formatted string and is shown in a toast.
                mSelectTimeUtil.setOnTimeCallback(new selectTimeUtil.onTimeCallback() {
                    @Override
                    public void onTimeSelect(String time) {
                        ToastUtils.show(time);
                    }
                });


            }
        });


        /**
         * 确认弹窗
         */
        findViewById(R.id.activity_zz_button13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button, labelled as confirming exit, shows a toast. The right "cancel"
                // button gets a null listener, and cancellation by back key is disabled.
                new DialogUtil(act).builder()
                                .setGone()
                                .setTitle("您真的要退出吗？")
                                .setMsg("退出后将会清空全部数据，不可恢复之前聊天的内容")
                                .setCancelable(false)
                                .setNegativeButton("确定退出", R.color.blue_3171F2, false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ToastUtils.show("确定退出");
                                    }
                                })
                                .setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();
            }
        });


        /**
         * ARouter路由跳转
         */
        findViewById(R.id.activity_zz_button14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 构建标准的路由请求
                ARouter.getInstance().build("/saas/project/builder/diary")

                        // 启动页面
                        .navigation();
            }
        });

        /**
         * ARouter路由跳转  有返回值
         */
        findViewById(R.id.activity_zz_button15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 构建标准的路由请求
                Postcard mPostcard = ARouter.getInstance().build("/saas/project/builder/shutdown");

                // 启动页面
                resultLauncher.launch(Util.resultIntent(act, mPostcard));

            }
        });

        /**
         * 甘特图页面
         */
        findViewById(R.id.activity_zz_button16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chart page through BaseActivity's startAct helper.
                startAct(GanttActivity.class);
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The super call keeps default dispatch; the picker then gets every result so it can
        // handle its own requests.
        mFilePicker.onActivityResult(requestCode,resultCode,data);
    }
}
