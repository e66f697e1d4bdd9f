/*
 * Handles a login started by scanning a code. On opening it posts the scanned code from the Intent
 * with postLoginScan. Verify then sends postLoginConfirm, and cancel closes the screen. Each
 * request shows a loading dialog that both of its callbacks close. A confirm, whether it succeeds
 * or fails, ends the screen; success first posts a "finish" event on the default EventBus. Every
 * destruction posts a "refresh" event, so after a successful confirm listeners receive "finish"
 * and then "refresh".
 */
package com.fenlenor.tjej.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.yzq.zxinglibrary.bean.code_my_event_callback;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class Scan_code_Login_Activity extends BaseActivity implements BaseInterface {

    private Button mButtonVerify,mButtonCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_login);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_scan_code_login_finish));
        mButtonVerify=findViewById(R.id.activity_scan_code_login_verify);
        mButtonCancel=findViewById(R.id.activity_scan_code_login_cancel);
    }

    @Override
    public void initData() {
        // The scan is sent as soon as the screen opens, before the user picks verify or cancel.
        postLoginScan(getIntent().getStringExtra("code"));
    }

    private void postLoginScan(String code) {
        // A local dialog per request means each callback closes exactly the dialog its own request
        // opened.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager
                .getInstance().create(ApiService.class)
                .postLoginScan(code)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String result) {
                        // On success only the dialog is closed; the response body is not read.
                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, String url) {
                        ToastUtils.show(errorMsg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }

    @Override
    public void initViewOperate() {
        mButtonVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postLoginConfirm();
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void postLoginConfirm() {
        // The confirm request carries no arguments; it relies on the postLoginScan sent when the
        // screen opened.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager
                .getInstance().create(ApiService.class)
                .postLoginConfirm()
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String result) {
                        LoadingUtil.closeDialog(mDialog);
                        ToastUtils.show("登录成功");
                        // "finish" goes out before finish(), so it is received ahead of the
                        // "refresh" posted in onDestroy.
                        EventBus.getDefault().post(new code_my_event_callback("finish"));
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, String url) {
                        ToastUtils.show(errorMsg);
                        LoadingUtil.closeDialog(mDialog);
                        // Failure also ends the screen, so retrying means opening it again.
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every exit path, including cancel, back and a failed confirm, so listeners
        // refresh however the screen closes.
        EventBus.getDefault().post(new code_my_event_callback("refresh"));
    }
}
