/*
 * Drives the registration form: phone, SMS code, two password fields and an agreement checkbox.
 * Text watchers on all four fields enable the register button only while all of them are
 * non-empty, and the phone field alone also enables the get-code button. Getting a code validates
 * the phone, opens a graphical-code dialog and, when that dialog reports success, runs a 60-second
 * countdown on the button. Registering checks the checkbox, password match and password rule, then
 * posts the phone, code and encrypted password and moves to login. The countdown is kept in a
 * field so onDestroy can cancel it.
 */
package com.fenlenor.tjej;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseEditText;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.base.BasePhoneEditText;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.MD5Util;
import com.fenlenor.tjej.utils.Reg_Graphical_code_Dialog;
import com.fenlenor.tjej.utils.RegularUtil;
import com.fenlenor.tjej.utils.Util;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 注册页面
 */

public class RegisterActivity extends BaseActivity implements BaseInterface {
    /**
     * Its text is always read with spaces removed before validation and submission.
     */
    private BasePhoneEditText mEditPhone;//手机号
    private BaseEditText mEditCode;//验证码
    private Button mButGetCode;//获取验证码
    private BaseEditText mEditPassword1;//密码输入框1
    private ImageButton mButPassword1;//密码显示1
    private BaseEditText mEditPassword2;//密码输入框2
    private ImageButton mButPassword2;//密码显示2
    private CheckBox mCheckBox;//协议
    private TextView mTvPolicy;//协议内容
    private Button mButRegister;//注册
    private TextView mTvLogin;//登录

    /**
     * Loading dialog made on each register click and closed in both request callbacks.
     */
    private Dialog mDialog;

    /**
     * Kept so onDestroy can stop the countdown; otherwise ticks would keep updating the button
     * after the activity is gone.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
        initData();
        initViewOperate();
        // initPolicy comes after initView because it appends to mTvPolicy, which initView looks
        // up.
        initPolicy();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 注册协议
     */
    private void initPolicy() {
        // Both spans open the same route; only the title extra tells the two documents apart.
        SpannableString sp1 = new SpannableString("《用户协议》");
        sp1.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                // Link text is tinted and drawn without the default underline.
                tp.setColor(getResources().getColor(R.color.c3171F1));
                tp.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                ARouter.getInstance().build("/saas/privacy")
                        .withString("title", "用户协议")
                        .navigation();
            }
        }, 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString sp2 = new SpannableString("《隐私政策》");
        sp2.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setColor(getResources().getColor(R.color.c3171F1));
                tp.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                ARouter.getInstance().build("/saas/privacy")
                        .withString("title", "隐私政策")
                        .navigation();
            }
        }, 0, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text reads: the prefix, then 《用户协议》, then 《隐私政策》.
        mTvPolicy.append(new SpannableString("我已认真阅读并同意"));
        mTvPolicy.append(sp1);
        mTvPolicy.append(sp2);
        // Without LinkMovementMethod the ClickableSpans would receive no taps.
        mTvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // A white highlight hides the coloured flash when a link is tapped.
        mTvPolicy.setHighlightColor(getResources().getColor(R.color.white_FFFFFF));
    }


    /**
     * 初始化控件ID
     */
    @Override
    public void initView() {
        mEditPhone = findViewById(R.id.activity_register_phone);
        mEditCode = findViewById(R.id.activity_register_code);
        mButGetCode = findViewById(R.id.activity_register_get_code);
        mEditPassword1 = findViewById(R.id.activity_register_password_edit1);
        mButPassword1 = findViewById(R.id.activity_register_password_edit1_button);
        mEditPassword2 = findViewById(R.id.activity_register_password_edit2);
        mButPassword2 = findViewById(R.id.activity_register_password_edit2_button);
        mCheckBox = findViewById(R.id.activity_register_policy_check);
        mTvPolicy = findViewById(R.id.activity_register_policy);
        mButRegister = findViewById(R.id.activity_register_button);
        mTvLogin = findViewById(R.id.activity_register_login);


        // Each call watches its first field and checks the other three; only the phone watcher
        // passes true to drive the get-code button.
        initTextChangedListener(mEditPhone, mEditCode, mEditPassword1, mEditPassword2, true);
        initTextChangedListener(mEditCode, mEditPhone, mEditPassword1, mEditPassword2, false);
        initTextChangedListener(mEditPassword1, mEditPhone, mEditCode, mEditPassword2, false);
        initTextChangedListener(mEditPassword2, mEditPhone, mEditCode, mEditPassword1, false);
    }


    /**
     * 注册按钮背景
     */
    private void initTextChangedListener(EditText editText, EditText editText2, EditText editText3, EditText editText4, boolean btnCode) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (btnCode) {
                    // The check is on untrimmed text, so a phone field holding only spaces still
                    // enables the button.
                    mButGetCode.setEnabled(!s.toString().equals(""));
                    mButGetCode.setTextColor(s.toString().equals("") ? getResources().getColor(R.color.cBBBBBB) : getResources().getColor(R.color.c3171F1));
                }

                String strPhone = editText2.getText().toString().trim();
                String strCode = editText3.getText().toString().trim();
                String strPassword1 = editText4.getText().toString().trim();
                // The watched field is checked untrimmed and the others trimmed. For example, if
                // three fields are filled and the second password is empty, the button stays
                // disabled.
                setButtonBg(!strPhone.isEmpty() && !strCode.isEmpty() && !strPassword1.isEmpty() && !s.toString().isEmpty());
            }
        });
    }

    /**
     * 注册按钮背景
     */
    private void setButtonBg(boolean isBg) {
        // Background and enabled state always change together.
        mButRegister.setBackgroundResource(isBg ? R.drawable.button_on_bg : R.drawable.button_off_bg);//更换背景
        mButRegister.setEnabled(isBg);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
    }

    /**
     * 初始化控件操作
     */
    @Override
    public void initViewOperate() {
        //注册
        mButRegister.setOnClickListener(v -> {
            //勾选协议
            if (!mCheckBox.isChecked()) {
                // The agreement is checked first, so no other error shows until it is ticked.
                ToastUtils.show("登录需勾选同意相关协议");
                return;
            }

            String strPassword1 = mEditPassword1.getText().toString().trim();
            String strPassword2 = mEditPassword2.getText().toString().trim();

            //输入密码是否一致
            if (!strPassword1.equals(strPassword2)) {
                // Passwords are compared after trimming, so surrounding spaces are ignored.
                ToastUtils.show("两次输入密码不一致");
                return;
            }

            //密码是否合法
            if (!RegularUtil.VerifyPassword(strPassword1)) {
                // The real rule lives in RegularUtil.VerifyPassword; the toast only describes it.
                ToastUtils.show("请输入8-16位英文字母、数字组合密码");
                return;
            }

            //注册
            mDialog = LoadingUtil.createLoadingDialog(act, "");
            // Either password can be sent, because they were just checked to be equal.
            postRegister(strPassword1);
        });

        //获取验证码
        mButGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = mEditPhone.getText().toString().trim().replaceAll(" ", "");
                // An invalid phone only shows a toast; no dialog opens.
                if (RegularUtil.matchPhone(strPhone)) showGetCodeDialog(strPhone);
                else ToastUtils.show("手机号输入不正确");
            }
        });

        //显示密码1
        mButPassword1.setOnClickListener(v -> setPassType(mEditPassword1, mButPassword1));

        //显示密码2
        mButPassword2.setOnClickListener(v -> setPassType(mEditPassword2, mButPassword2));

        //登录
        mTvLogin.setOnClickListener(v -> finish());
    }

    private void postRegister(String password) {
        // The phone and code are read from the fields again at request time, not when the button
        // was enabled.
        String phone = mEditPhone.getText().toString().trim().replaceAll(" ", "");
        String code = mEditCode.getText().toString().trim();
        ApiManager.getInstance().create(ApiService.class)
                .postRegister(phone, code, MD5Util.encrypt(password))
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String string) {
                        LoadingUtil.closeDialog(mDialog);
                        ToastUtils.show("注册成功");
                        // On success the login route opens with the phone as an extra.
                        ARouter.getInstance().build("/saas/login")
                                .withString("phone", phone)
                                .navigation();
                    }

                    @Override
                    public void onError(int code, String msg, String userMsg) {
                        LoadingUtil.closeDialog(mDialog);
                        // Shows msg, not userMsg, from the error callback.
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * 密码是否隐藏
     */
    private void setPassType(BaseEditText editText, ImageButton button) {
        // Toggles between raw input types 144 and 129 and swaps the icon; any value other than
        // 144, including the starting one, switches to 144.
        if (editText.getInputType() == 144) {
            editText.setInputType(129);
            button.setImageResource(R.mipmap.activity_login_password_show);
        } else {
            editText.setInputType(144);
            button.setImageResource(R.mipmap.activity_login_password_hide);
        }
        // Moves the cursor to the trimmed length, so with "abc " it lands before the trailing
        // space.
        editText.setSelection(editText.getText().toString().trim().length());
    }

    /**
     * 获取验证码
     */
    private void showGetCodeDialog(String phone) {
        // This local dialog hides the loading-dialog field of the same name inside this method.
        // The "registerSms" tag passed in is the value the callback below checks for.
        Reg_Graphical_code_Dialog mDialog = new Reg_Graphical_code_Dialog(act, phone, "registerSms");
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        //去掉window的黑色背景
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();

        // Applied after show(), with a factor of 0.8.
        Util.setDialogAttributes(act, mDialog, 0.8);

        mDialog.setOnMyClickListener(new Reg_Graphical_code_Dialog.OnMyClickListener() {
            @Override
            public void onMyClick(String isSuccess) {
                // Only a "registerSms" result starts the countdown; any other result leaves the
                // button as it is.
                if (isSuccess.equals("registerSms")) {
                    mButGetCode.setEnabled(false);
                    mButGetCode.setTextColor(getResources().getColor(R.color.cBBBBBB));

                    // Counts down 60000 ms in 1000 ms ticks; integer division shows the whole
                    // seconds left, e.g. 59500 ms shows 59s.
                    final CountDownTimer time = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mButGetCode.setText("重新获取（" + millisUntilFinished / 1000 + "s）");
                        }

                        @Override
                        public void onFinish() {
                            // Restores the button's enabled state, colour and label when the
                            // countdown ends.
                            mButGetCode.setEnabled(true);
                            mButGetCode.setTextColor(getResources().getColor(R.color.c3171F1));
                            mButGetCode.setText("获取验证码");
                        }
                    };
                    time.start();
                    // Stored so onDestroy can cancel it.
                    mTimer = time;
                }

            }
        });
    }
}
