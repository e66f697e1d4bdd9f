/*
 * First step of password recovery. The user enters a phone number, requests an SMS code through a
 * graphical-code dialog, types the code, and submits both to get a reset token. The token and the
 * phone number are then passed by route to the screen that sets the new password. mTimer is shared
 * state: it is non-null only while the 60-second resend countdown runs, and during that time the
 * phone field's watcher leaves the get-code button alone. onDestroy cancels any countdown still
 * running.
 */
package com.fenlenor.tjej.login.forgot_password;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseEditText;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.base.BasePhoneEditText;
import com.fenlenor.tjej.utils.Reg_Graphical_code_Dialog;
import com.fenlenor.tjej.utils.RegularUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 忘记密码下一步
 */
public class ForgotPasswordActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    private Button mButton, mButGetCode;
    private BasePhoneEditText mEditPhone;
    private BaseEditText mEditCode;
    /**
     * Set when the resend countdown starts; onFinish and onDestroy both reset it to null.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_forgot_password_finish);
        mEditPhone = findViewById(R.id.activity_forgot_password_phone);
        mEditCode = findViewById(R.id.activity_forgot_password_code);
        mButGetCode = findViewById(R.id.activity_forgot_password_get_code);
        mButton = findViewById(R.id.activity_forgot_password_button);
        // The third argument says which field is being watched: 1 is the phone field, whose
        // watcher also drives the get-code button, and 2 is the code field.
        initTextChangedListener(mEditPhone, mEditCode, 1);
        initTextChangedListener(mEditCode, mEditPhone, 2);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewOperate() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed anywhere in the number, not just at the ends, e.g. "138 0000
                // 0000" becomes "13800000000".
                String phone = mEditPhone.getText().toString().trim().replaceAll(" ", "");
                String code = mEditCode.getText().toString().trim();
                nextStep(phone, code);
            }
        });

        mButGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEditPhone.getText().toString().trim().replaceAll(" ", "");
                // The code dialog opens only for a number that RegularUtil accepts; otherwise the
                // user only sees a toast.
                if (RegularUtil.matchPhone(phone)) {
                    showGetCodeDialog(phone);
                } else {
                    ToastUtils.show("请输入正确的手机号");
                }
            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void nextStep(final String phone, String code) {
        // Phone and code get no local format check here. The submit button is enabled only when
        // both fields have text, and the server's reply decides whether the flow continues.
        ApiManager.getInstance().create(ApiService.class).postUserResetToken(phone, code).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String r) {
                // If the body is not valid JSON, the exception is swallowed and navigation still
                // happens, with an empty token.
                String token = "";
                try {
                    JSONObject json = new JSONObject(r);
                    token = Utils_Json.getStrVal(json, "data");
                } catch (JSONException e) {
                }
                ARouter.getInstance().build("/saas/login/forgot_password/setnewpassword").withString("token", token).withString("phone", phone).navigation();
            }

            @Override
            public void onError(int code, String errorMsg, String r) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    private void showGetCodeDialog(String phone) {
        // "UserResetSms" is the tag the dialog reports back through onMyClick, and the listener
        // below reacts only to that value.
        Reg_Graphical_code_Dialog regGraphicaDialog = new Reg_Graphical_code_Dialog(act, phone, "UserResetSms");
        regGraphicaDialog.setCancelable(false);
        regGraphicaDialog.setCanceledOnTouchOutside(false);//弹出后会点击屏幕或物理返回键，dialog不消失
        regGraphicaDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        regGraphicaDialog.show();
        Util.setDialogAttributes(act, regGraphicaDialog, 0.8);
        // 设置按钮监听
        regGraphicaDialog.setOnMyClickListener(new Reg_Graphical_code_Dialog.OnMyClickListener() {
            @Override
            public void onMyClick(String s) {
                // Only this tag starts the countdown. The button is disabled and greyed first, so
                // a new request cannot start while the countdown runs.
                if (s.equals("UserResetSms")) {
                    mButGetCode.setEnabled(false);
                    mButGetCode.setTextColor(getResources().getColor(R.color.cBBBBBB));
                    //倒计时60秒
                    mTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mButGetCode.setText("重新获取（" + millisUntilFinished / 1000 + "s）");
                        }

                        @Override
                        public void onFinish() {
                            mButGetCode.setEnabled(true);
                            mButGetCode.setTextColor(getResources().getColor(R.color.c3171F1));
                            mButGetCode.setText("获取验证码");
                            // Clearing the field hands control of the get-code button back to the
                            // phone watcher.
                            mTimer = null;
                        }
                    }.start();
                }
            }
        });
    }


    //监听编辑框内容改变
    private void initTextChangedListener(EditText editText, final EditText anotherEditText, int tpye) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While a countdown runs, the get-code button is not touched by typing. Otherwise
                // it is enabled and shown in blue only when the phone field is non-empty, and
                // greyed when it is empty.
                if (tpye == 1 && mTimer == null) {
                    mButGetCode.setEnabled(!(s.toString().equals("")));
                    mButGetCode.setTextColor(s.toString().equals("") ? getResources().getColor(R.color.cBBBBBB) : getResources().getColor(R.color.c3171F1));
                }
                // Submit is enabled only when both fields have text. The other field is trimmed
                // before the check; the edited one is not.
                if (anotherEditText.getText().toString().trim().equals("") || s.toString().equals("")) {
                    setButtonBg(false);
                } else {
                    setButtonBg(true);
                }
            }
        });
    }

    //设置按钮背景
    private void setButtonBg(boolean on) {
        mButton.setBackgroundResource(on ? R.drawable.button_on_bg : R.drawable.button_off_bg);
        mButton.setEnabled(on);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that onTick and onFinish do not update the button after the activity
        // is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }


}
