/*
 * Lets the user change the bound phone number, using a token and the current number passed in the
 * launching Intent. Tapping the request button validates the typed number, stores it in the phone
 * field and opens a graphical-code dialog built with that number. The dialog's click callback
 * starts a 60-second countdown that locks the request button. The confirm button re-checks the
 * inputs and calls resetPhone, which sends token, code and number; on success it saves the number,
 * closes the collected activities and routes to the login screen. The timer field is shared
 * between that callback and onDestroy.
 */
package com.fenlenor.tjej.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.ActivityCollectorUtil;
import com.fenlenor.tjej.utils.Reg_Graphical_code_Dialog;
import com.fenlenor.tjej.utils.Util;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PhoneConfirmActivity extends BaseActivity  implements BaseInterface{

    RelativeLayout rela_phoneconfirm_back;
    EditText edi_phoneconfirm,edi_confirmcode;
    Button but_confirmcode;

    private String token,phone;

    LinearLayout lin_phoneconfirm_ok;

    //图形验证码对话框
    private Reg_Graphical_code_Dialog mCode_dialog;
    private final int USER_MODIFY = 3;
    /**
     * Replaced each time the dialog reports a click, so only the most recently started countdown
     * is held here and cancelled in onDestroy.
     */
    private CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_phone_confirm);

        initView();
        initData();
        initViewOperate();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls, which would otherwise keep updating the button
        // after the screen is gone; nulling keeps a second call from cancelling twice.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        rela_phoneconfirm_back = (RelativeLayout) findViewById(R.id.rela_phoneconfirm_back);
        edi_phoneconfirm = (EditText) findViewById(R.id.edi_phoneconfirm);
        edi_confirmcode = (EditText) findViewById(R.id.edi_confirmcode);
        but_confirmcode = (Button) findViewById(R.id.but_confirmcode);
        lin_phoneconfirm_ok = (LinearLayout) findViewById(R.id.lin_phoneconfirm_ok);


    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        // phone keeps this passed-in value until a code is requested, when it becomes the typed
        // number; resetPhone sends whatever it holds at that moment.
        phone = intent.getStringExtra("phone");

    }

    @Override
    public void initViewOperate() {
        rela_phoneconfirm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取短信验证码
        but_confirmcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check comes first so an empty field gets its own prompt instead of the
                // format error.
                if (edi_phoneconfirm.getText().toString().equals("")){
                    ToastUtils.show("请输入新手机号");
                    return;
                }
                if (Util.validatePhoneNumber(edi_phoneconfirm.getText().toString())){
                    // Only a number accepted by Util.validatePhoneNumber reaches the phone field
                    // and the dialog.
                    phone = edi_phoneconfirm.getText().toString();
                    getCode();
                }else {
                    ToastUtils.show("请输入正确的新手机号");
                }
            }
        });

        edi_phoneconfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the new-number field drives the confirm button's look: one typed digit
                // gives the active background, and clearing the field restores the inactive one.
                // The code field is not watched.
                String code = s.toString();
                if (code.length()>0){
                    lin_phoneconfirm_ok.setBackgroundResource(R.drawable.sas_cancle_think);
                }else {
                    lin_phoneconfirm_ok.setBackgroundResource(R.drawable.saas_submit_no);
                }
            }
        });
        //确定
        lin_phoneconfirm_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click is handled whatever the background shows, so the checks run again in
                // order: number present, code present, then number format.
                if (edi_phoneconfirm.getText().toString().equals("")){
                    ToastUtils.show("请输入新手机号");
                    return;
                }
                if (edi_confirmcode.getText().toString().equals("")){
                    ToastUtils.show("请输入验证码");
                    return;
                }

                // Validation reads the field, but resetPhone sends the phone field, which changes
                // only when a code is requested.
                if (Util.validatePhoneNumber(edi_phoneconfirm.getText().toString())){
                    resetPhone();
                }else {
                    ToastUtils.show("请输入正确的新手机号");
                }
            }
        });

    }

    /**
     * 修改绑定手机号获取验证码
     */
    private void getCode() {
        // 创建弹窗
        mCode_dialog = new Reg_Graphical_code_Dialog(act, phone,"confirmphone" );
        // 不可取消
        mCode_dialog.setCancelable(false);
        // Together with setCancelable(false), neither the back key nor a tap outside dismisses the
        // dialog.
        mCode_dialog.setCanceledOnTouchOutside(false);
        // 设置背景为透明
        mCode_dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mCode_dialog.show();
        Util.setDialogAttributes(act, mCode_dialog, 0.8);
        //设置短信发送倒数
        mCode_dialog.setOnMyClickListener(new Reg_Graphical_code_Dialog.OnMyClickListener() {
            @Override
            public void onMyClick(String code) {
                // Disabling the button blocks repeat requests during the countdown; onFinish
                // restores it.
                but_confirmcode.setClickable(false);
                but_confirmcode.setTextColor(Color.parseColor("#CCCCCC"));
                // 60000 ms in total with a tick every 1000 ms; the label uses long division, so
                // 42500 ms left shows "42".
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        but_confirmcode.setText( millisUntilFinished / 1000 + " 秒可重新获取");
                    }

                    @Override
                    public void onFinish() {
                        but_confirmcode.setClickable(true);
                        but_confirmcode.setTextColor(Color.parseColor("#3171F1"));
                        but_confirmcode.setText("获取验证码");
                    }
                };      // 开始计时器
                timer.start();
            }
        });

    }

    /**
     * 重置绑定手机号
     */
    private void resetPhone() {
        ApiManager
                .getInstance().create(ApiService.class)
                .resetPhone(token,edi_confirmcode.getText().toString(),phone)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String result) {
                        ToastUtils.show("手机号码修改成功");
                        // The new number is saved under the key "phone" before the activities are
                        // closed.
                        MyApplication.mkvData.encode("phone",phone);
                        // The collected activities are closed first, then the login route is
                        // opened with the new number as the string extra "phone".
                        ActivityCollectorUtil.finishAll();
                        ARouter.getInstance().build("/saas/login")
                                .withString("phone",phone)
                                .navigation();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, String url) {
                        // On failure the server message is shown and the screen stays open, so the
                        // user can correct the code and confirm again.
                        ToastUtils.show(errorMsg);
                    }
                });

    }
}
