/*
 * Dialog that shows the upgrade notes and lets the user download and install the new APK. The
 * confirm button first requests storage permission, then starts a download, hiding the button row
 * and showing a progress bar. The button's label also serves as state: after a successful download
 * it reads "安装" (install), and tapping it opens the saved file instead of downloading again. After
 * a failure it reads "重试" (retry), and tapping it starts a new download. In a forced upgrade the
 * decline button is hidden, so the dialog can only move forward.
 */
package com.fenlenor.tjej.version_upgrade;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.file_loading.ApiDownloadFile;
import com.fenlenor.tjej.file_loading.FileLoadingDialog;
import com.fenlenor.tjej.utils.PermissionsUtil;

/**
 * Created by CheckApkUpgrade, which sets the force flag, download URL and notes text; the decline
 * listener must be set before the decline button can be tapped.
 */
public class apkUpgradeDialog extends AlertDialog implements BaseInterface {
    private Button mButYes, mButNo;
    private View mView;
    private LinearLayout mLinear;
    private TextView mTvContent;

    private ProgressBar mProgressBar;

    /**
     * When true, initView hides mButNo and the apk_upgrade_dialog_view view.
     */
    private boolean isForcedUpgrade;
    private Activity act;
    private String url;
    private String content;
    /**
     * Empty until a download succeeds; setButton writes the downloaded path here for the install
     * branch of the confirm button.
     */
    private String mFilePath = "";
    private onNoUpgradeClickListener mListener;

    public interface onNoUpgradeClickListener {
        public void onNoUpgradeClick();
    }

    public apkUpgradeDialog(Activity act, boolean isForcedUpgrade, String url, String content) {
        super(act);
        this.act = act;
        this.isForcedUpgrade = isForcedUpgrade;
        this.url = url;
        this.content = content;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up the views in it.
        setContentView(R.layout.apk_upgrade_dialog);
        initView();
        initData();
        initViewOperate();
    }


    @Override
    public void initView() {
        mView = (View) findViewById(R.id.apk_upgrade_dialog_view);
        mButYes = (Button) findViewById(R.id.apk_upgrade_dialog_yes);
        mButNo = (Button) findViewById(R.id.apk_upgrade_dialog_no);
        mTvContent = (TextView) findViewById(R.id.apk_upgrade_dialog_content);
        mLinear = (LinearLayout) findViewById(R.id.apk_upgrade_dialog_linear);

        mProgressBar = (ProgressBar) findViewById(R.id.apk_upgrade_dialog_progressbar);
        mProgressBar.setMax(100);

        if (isForcedUpgrade) {
            mButNo.setVisibility(View.GONE);
            mView.setVisibility(View.GONE);
        }

        //防止底部键盘遮挡
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void initData() {
        mTvContent.setText(content);
    }

    @Override
    public void initViewOperate() {
        mButYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label set by setButton decides the branch: only the install label opens the
                // stored file, while the retry label and the initial label both start the
                // download.
                if (mButYes.getText().toString().equals("安装")) {

                    FileLoadingDialog.OpenFile(act, mFilePath);

                } else {

                    // The download is started only from the permission success callback; no other
                    // outcome is handled, so if permission is refused the dialog stays as it is.
                    PermissionsUtil permissionsUtil = new PermissionsUtil(act);
                    permissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                        @Override
                        public void onSuccess() {

                            // Swaps the button row for the progress bar; setButton reverses this
                            // when the download ends either way.
                            mLinear.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.VISIBLE);

                            ToastUtils.show("下载中...");

                            ApiDownloadFile file = new ApiDownloadFile();
                            file.DownloadFile(url, "saas.apk");

                            file.setOnDownloadCallback(new ApiDownloadFile.onDownloadCallback() {

                                @Override
                                public void onSuccess(String filePath) {
                                    // setButton posts its view changes to the UI thread and stores
                                    // the path, so a later tap on install reopens this same file.
                                    setButton("安装", filePath);

                                    FileLoadingDialog.OpenFile(act, filePath);
                                }

                                @Override
                                public void onProgress(int progress) {
                                    mProgressBar.setProgress(progress);
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtils.show("下载失败");
                                    // An empty path goes with the retry label, so the next tap
                                    // takes the download branch rather than opening a file.
                                    setButton("重试", "");
                                }
                            });

                        }
                    });
                    permissionsUtil.requestPermissions("存储权限使用说明:",
                            "用于存储文件到本地", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);


                }
            }
        });

        mButNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss, so the caller is told about the decline
                // even though the dialog then closes.
                mListener.onNoUpgradeClick();
                closeDialog();
            }
        });
    }

    /**
     * Runs through runOnUiThread so the download callbacks can call it; it records the path,
     * relabels the button and shows the button row again.
     */
    private void setButton(String text, String filePath) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFilePath = filePath;
                mButYes.setText(text);
                mProgressBar.setVisibility(View.GONE);
                mLinear.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setonNoUpgradeClickListener(onNoUpgradeClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Dismisses only while showing, so calling it a second time does nothing.
     */
    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

}
