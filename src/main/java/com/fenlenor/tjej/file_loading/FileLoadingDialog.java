/*
 * A progress dialog that downloads a file as soon as it is created, then either opens the file or
 * hands its path to a listener. onCreate sets the layout, then initView, then initData. initData
 * starts ApiDownloadFile and routes its progress, success and failure to the progress bar, the
 * opener and a toast. Success and failure both close the dialog, and the cancel button closes it
 * and cancels the download. OpenFile can also be used on its own to open a local file.
 */
package com.fenlenor.tjej.file_loading;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseInterface;

import java.io.File;

/**
 * 文件加载弹框
 **/
public class FileLoadingDialog extends AlertDialog implements BaseInterface {
    private String name;
    private String url;
    private boolean isCallback = false; //默认不是回调的方式
    private String title = ""; //弹框Title
    private ProgressBar progressBar;
    private Button mCancel;
    private Activity act;
    private TextView mTvTitle;

    public interface onLoadingCallback{
        void onSuccess(String path);
    }

    private onLoadingCallback mListener;

    /**
     * In this form the downloaded file is opened directly and the layout's own title is kept.
     */
    public FileLoadingDialog(Activity act, String url, String name){
        super(act);
        this.act = act;
        this.url = url;
        this.name = name;
    }


    /**
     * When isCallback is true, setOnLoadingCallback must be called before the download ends,
     * because onSuccess calls the listener without a null check.
     */
    public FileLoadingDialog(Activity act, String url, String name,boolean isCallback,String title){
        super(act);
        this.act = act;
        this.url = url;
        this.name = name;
        this.isCallback = isCallback;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_loading_dialog);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        progressBar = findViewById(R.id.file_loading_dialog_progressbar);
        mCancel = findViewById(R.id.file_loading_dialog_Cancel);
        mTvTitle = findViewById(R.id.file_loading_dialog_title);

        // An empty title keeps whatever title the layout declares.
        if (!title.equals("")){
            mTvTitle.setText(title);
        }

    }

    public static void OpenFile(Activity activity, String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The grant flags let the chosen app read the shared uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;
        // Above API 23 a content uri from FileProvider with this authority is used, because newer
        // Android refuses file uris shared with other apps; older versions use a plain file uri.
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(activity, "com.fenlenor.tjej.provider", new File(filePath));
        }else{
            uri = Uri.fromFile(new File(filePath));
        }
        String filePaths =filePath;
        // 获取文件file的MIME类型
        String type = MapTable.getMIMEType(filePaths);
        // 设置intent的data和Type属性。
        intent.setDataAndType(uri, type);
        // A chooser lets the user pick which app opens the file.
        activity.startActivity(Intent.createChooser(intent,"打开方式"));
    }

    @Override
    public void initData() {
       ApiDownloadFile mApiDownloadFile = new ApiDownloadFile();
       mApiDownloadFile.DownloadFile(url,name);
       mApiDownloadFile.setOnDownloadCallback(new ApiDownloadFile.onDownloadCallback() {
           @Override
           public void onSuccess(String path) {
               /*判断是回调处理还是直接打开文件*/
               if (isCallback){
                   mListener.onSuccess(path);
               }else{
                   OpenFile(act,path);
               }
               closeDialog();
           }
           @Override
           public void onProgress(int progress) {
               progressBar.setProgress(progress);
           }
           @Override
           public void onFailure() {
               ToastUtils.show("下载失败");
               closeDialog();
           }
       });

       mCancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               closeDialog();
               // The dialog closes first, and cancelDownload then stops the call and deletes the
               // partial file by name.
               mApiDownloadFile.cancelDownload(name);
           }
       });
    }

    @Override
    public void initViewOperate() {

    }

    public void closeDialog(){
        if (isShowing()){
            dismiss();
        }
    }

    public void setOnLoadingCallback(onLoadingCallback listener){
        this.mListener = listener;
    }
}
