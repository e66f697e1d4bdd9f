/*
 * Drives the login screen: the user enters either an account and password or a phone number and
 * SMS code, must tick the agreement checkbox, and then the login button sends one of three login
 * requests. A successful reply is parsed into a LoginBean and its tokens are stored through
 * KvDataUtil. SelectEnterprise then takes over with the loading dialog still open. Failures close
 * the dialog and show a toast or a dialog chosen by the HTTP code. isPasswordLogin is the mode
 * flag read by the login button and flipped only by ToggleLogin, which also swaps which input
 * panel is visible, while text watchers on each input pair enable the login button only when both
 * fields hold text.
 */
package com.fenlenor.tjej;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseEditText;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.base.BasePhoneEditText;
import com.fenlenor.tjej.login.LoginBean;
import com.fenlenor.tjej.login.SelectEnterprise;
import com.fenlenor.tjej.utils.ActivityCollectorUtil;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.MD5Util;
import com.fenlenor.tjej.utils.MainCollectorUtil;
import com.fenlenor.tjej.utils.Reg_Graphical_code_Dialog;
import com.fenlenor.tjej.utils.RegularUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;
import com.fenlenor.tjej.yunxin.BadgeNumberManager;
import com.fenlenor.tjej.yunxin.YunXinLogin;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements BaseInterface {
    /**
     * Holds the account/password inputs; ToggleLogin shows it while isPasswordLogin is true and
     * hides it otherwise.
     */
    private LinearLayout mLinearPasswordLogin;
    private BaseEditText mEditAccount;
    private BaseEditText mEditPassword;
    private ImageButton mButPassword;
    private Button mButLogin;
    private TextView mTvToggleLogin;
    private TextView mTvForgotPassword;
    private CheckBox mCheckBox;
    private TextView mTvPolicy;
    /**
     * Holds the phone/SMS-code inputs; ToggleLogin shows it only in code mode.
     */
    private LinearLayout mLinearCodeLogin;
    /**
     * Text read from this field always has its spaces stripped before use, so the field may hold
     * spaces.
     */
    private BasePhoneEditText mEditCodeAccount;
    private BaseEditText mEditCodePassword;
    private Button mButGetCode;
    private TextView mTvReg;

    /**
     * Starts true, so login clicks take the password path until ToggleLogin flips it.
     */
    private boolean isPasswordLogin = true;
    /**
     * Loading dialog created on every login click; error paths and the failed username check close
     * it, while the success path hands it to SelectEnterprise.
     */
    private Dialog mDialog;
    /**
     * Starting at 0 means the first back press always falls outside the 2000 ms window and only
     * shows the hint.
     */
    private long touchTime = 0;//判断双击时间
    /**
     * Created only after the captcha dialog reports a sent code, so it stays null until then;
     * onDestroy cancels it so ticks stop touching the button.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initView must run first because initData and the listeners dereference the fields it
        // assigns; it also attaches the text watchers, so the phone set by initData already fires
        // a watcher and keeps the login button disabled while the password is empty.
        initView();
        initData();
        initViewOperate();

        initPolicy();

        // Arriving at the login screen ends the previous session: the MQTT connection and the
        // YunXin login are closed and the badge count is reset to 0.
        MyApplication.mqttHelper.disconnect();
        YunXinLogin.logout(act);
        BadgeNumberManager.setBadgeNumber(act, 0);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The toggle label reads 密码登录 only while code mode is active, so this returns to password
        // mode before the phone is written into the password panel's account field.
        if (mTvToggleLogin.getText().toString().trim().equals("密码登录")) {
            ToggleLogin();
        }
        String phone = intent.getStringExtra("phone");
        // A missing phone extra leaves the typed account as it is; the password is cleared either
        // way.
        if (phone != null)
            mEditAccount.setText(phone);
        mEditPassword.setText("");
    }

    @Override
    public void initData() {
        // Prefills the account field with the phone stored by KvDataUtil.
        mEditAccount.setText(KvDataUtil.GetPhone());
    }

    @Override
    public void initViewOperate() {
        mButLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement check comes first, so no loading dialog is created when the box is
                // unticked.
                if (!mCheckBox.isChecked()) {
                    ToastUtils.show("登录需勾选同意相关协议");
                    return;
                }

                // The dialog exists before any validation, so every later path must close it or
                // hand it on; postLoginUsername, for example, closes it when the username pattern
                // fails.
                mDialog = LoadingUtil.createLoadingDialog(act, "登录中");

                if (isPasswordLogin) {
                    String account = mEditAccount.getText().toString().trim();
                    String password = mEditPassword.getText().toString().trim();

                    // The endpoint is picked by the account's shape: a value matching the phone
                    // pattern goes to phone login, anything else to username login, which
                    // validates it again.
                    if (RegularUtil.matchPhone(account))
                        postLoginPhone(account, password);
                    else
                        postLoginUsername(account, password);
                } else {
                    // Spaces are removed so that a value such as "123 4567" is sent as "1234567".
                    String account = mEditCodeAccount.getText().toString().trim().replaceAll(" ", "");
                    String password = mEditCodePassword.getText().toString().trim();

                    // The SMS code is sent as typed, without the MD5 step the password paths
                    // apply.
                    postLoginSms(account, password);
                }
            }
        });

        mTvReg.setOnClickListener(view -> {
            ARouter.getInstance().build("/saas/login/register").navigation();
        });

        mTvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/saas/login/forgot_password/forgotpassword").navigation();
            }
        });

        mButGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEditCodeAccount.getText().toString().trim().replaceAll(" ", "");
                // A code is requested only for a value that matches the phone pattern; otherwise a
                // toast reports the bad number and no dialog opens.
                if (RegularUtil.matchPhone(phone))
                    showGetCodeDialog(phone);
                else
                    ToastUtils.show("手机号输入不正确");
            }
        });

        mButPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with the visible-password variation tells which state the field is in;
                // each branch swaps to the other input type and the matching eye icon.
                if (mEditPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mButPassword.setImageResource(R.mipmap.activity_login_password_hide);
                } else {
                    mEditPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mButPassword.setImageResource(R.mipmap.activity_login_password_show);
                }
                // Puts the cursor after the trimmed text once the input type has changed.
                mEditPassword.setSelection(mEditPassword.getText().toString().trim().length());
            }
        });

        mTvToggleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleLogin();
            }
        });
    }

    /**
     * Flips the mode and updates the dependent views: the label names the other mode, one panel is
     * shown and the other hidden, and forgot-password appears only in password mode. The panel
     * being left is cleared, which fires its text watchers and disables the login button. Called
     * from the label click, onNewIntent and the lockout dialog's button.
     */
    private void ToggleLogin() {
        isPasswordLogin = !isPasswordLogin;
        mTvToggleLogin.setText(isPasswordLogin ? "验证码登录" : "密码登录");
        mLinearPasswordLogin.setVisibility(isPasswordLogin ? View.VISIBLE : View.GONE);
        mLinearCodeLogin.setVisibility(isPasswordLogin ? View.GONE : View.VISIBLE);
        mTvForgotPassword.setVisibility(isPasswordLogin ? View.VISIBLE : View.GONE);

        if (isPasswordLogin) {
            mEditCodeAccount.setText("");
            mEditCodePassword.setText("");
        } else {
            mEditAccount.setText("");
            mEditPassword.setText("");
        }
    }

    private void postLoginPhone(String phone, String pass) {
        // Sends the phone, the MD5Util hash of the password and the client type "app"; both
        // outcomes go to the shared handlers tagged "phone".
        ApiManager.getInstance().create(ApiService.class).postLoginPhone(phone, MD5Util.encrypt(pass), "app").enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String jsonString) {
                LoginSuccessful(jsonString, "phone");
            }

            @Override
            public void onError(int code, String msgString, String errorBody) {
                LoginError(code, msgString, errorBody, "phone");
            }
        });
    }

    private void postLoginUsername(String phone, String pass) {
        // The username must match its pattern before any request; on failure the dialog opened by
        // the click handler is closed here.
        if (!RegularUtil.matchUsername(phone)) {
            LoadingUtil.closeDialog(mDialog);
            ToastUtils.show("请输入正确的用户名");
            return;
        }
        ApiManager.getInstance().create(ApiService.class).postLoginUsername(phone, MD5Util.encrypt(pass), "app").enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String jsonString) {
                LoginSuccessful(jsonString, "username");
            }

            @Override
            public void onError(int code, String msgString, String errorBody) {
                LoginError(code, msgString, errorBody, "username");
            }
        });
    }

    private void postLoginSms(String phone, String code) {
        // Same flow as the password requests but with the raw code, tagged "sms" so the error
        // dialog can suggest password login.
        ApiManager.getInstance().create(ApiService.class).postLoginSms(phone, code, "app").enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String jsonString) {
                LoginSuccessful(jsonString, "sms");
            }

            @Override
            public void onError(int code, String msgString, String errorBody) {
                LoginError(code, msgString, errorBody, "sms");
            }
        });
    }

    private void LoginSuccessful(String jsonString, String loginMode) {
        // The Authorization value is token_type, a space, then access_token; type "Bearer" with
        // token "abc" gives "Bearer abc". It is stored with the login mode and the message token.
        LoginBean loginBean = new Gson().fromJson(jsonString, LoginBean.class);
        KvDataUtil.PutLoginTypeAuthorization(loginMode, loginBean.getData().getToken_type() + " " +
                loginBean.getData().getAccess_token(), loginBean.getData().getMessage_token());
        // The loading dialog is not closed here; it is passed to SelectEnterprise with the "login"
        // tag before postUserEnterprises runs.
        new SelectEnterprise(act, mDialog, "login").postUserEnterprises();
    }

    private void LoginError(int code, String msgString, String errorBody, String loginMode) {
        // Closed first because every branch below ends this login attempt.
        LoadingUtil.closeDialog(mDialog);

        if (code == 403) {
            // Stays -1 when the error body is not valid JSON, which fails the range check below
            // and leads to a plain toast.
            int remainingTimes = -1;

            try {
                JSONObject object = new JSONObject(errorBody);
                String time = Utils_Json.getStrVal(object, "data");
                // The data field is subtracted from 11; "9" gives 2 remaining and shows the
                // warning dialog, while "5" gives 6 and only shows the server message.
                remainingTimes = 11 - Util.convertInt(time);
            } catch (JSONException ignored) {
            }

            // Only 1 to 3 remaining tries get the warning dialog; 0, negatives and larger counts
            // show the server message instead.
            if (remainingTimes < 4 && remainingTimes > 0) {
                String msg;
                String title;
                String buttonText;

                // An SMS failure suggests password login and any other mode suggests code login;
                // the negative button then switches to the suggested mode.
                if (loginMode.equals("sms")) {
                    msg = "今日还有" + remainingTimes + "次错误机会，建议使用密码登录";
                    title = "验证码错误";
                    buttonText = "密码登录";
                } else {
                    msg = "今日还有" + remainingTimes + "次错误机会，建议使用验证码登录";
                    title = "账号或密码错误";
                    buttonText = "验证码登录";
                }

                new DialogUtil(act)
                        .builder()
                        .setGone()
                        .setTitle(title)
                        .setMsg(msg)
                        .setCancelable(false)
                        .setNegativeButton(buttonText, R.color.blue_3171F2, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToggleLogin();//切换登录
                            }
                        })
                        .setPositiveButton("取消", R.color.blue_3171F2, false, null)
                        .show();
            } else {
                ToastUtils.show(msgString);
            }
        } else if (code == 400) {
            // A 400 shows the server message as the title of a dialog the user must confirm,
            // instead of a toast.
            new DialogUtil(act)
                    .builder()
                    .setGone()
                    .setTitle(msgString)
                    .setCancelable(false)
                    .setPositiveButton("确定", R.color.blue_3171F2, false, null)
                    .show();
        } else {
            ToastUtils.show(msgString);
        }
    }

    private void showGetCodeDialog(String phone) {
        // The captcha dialog gets the phone and the LoginSendSms tag, and neither back nor outside
        // taps can dismiss it; Util.setDialogAttributes runs after show() with 0.8 as its
        // argument.
        Reg_Graphical_code_Dialog customDialog = new Reg_Graphical_code_Dialog(act, phone, "LoginSendSms");
        customDialog.setCancelable(false);//全局不可取消
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        customDialog.show();
        Util.setDialogAttributes(act, customDialog, 0.8);
        //接口回调
        customDialog.setOnMyClickListener(new Reg_Graphical_code_Dialog.OnMyClickListener() {
            @Override
            public void onMyClick(String mTag) {
                // The countdown starts only when the dialog reports the LoginSendSms tag, and it
                // keeps the button disabled for 60 s with a tick each second.
                if (mTag.equals("LoginSendSms")) {
                    mButGetCode.setEnabled(false);//获取验证码不可用
                    mButGetCode.setTextColor(getResources().getColor(R.color.cBBBBBB));

                    //验证码
                    timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {//倒计时
                            // Long division truncates, so 59,500 ms left shows 59.
                            mButGetCode.setText("重新获取（" + millisUntilFinished / 1000 + "s）");
                        }

                        @Override
                        public void onFinish() {//计时完毕
                            mButGetCode.setEnabled(true);//获取验证码可用
                            mButGetCode.setTextColor(getResources().getColor(R.color.c3171F1));
                            mButGetCode.setText("获取验证码");
                        }
                    };
                    timer.start();
                }
            }
        });
    }

    private void setButtonBg(boolean b) {
        // Background and enabled state always change together; the text watchers are the only
        // callers.
        mButLogin.setBackgroundResource(b ? R.drawable.button_on_bg : R.drawable.button_off_bg);
        mButLogin.setEnabled(b);
    }

    @Override
    public void initView() {
        mLinearPasswordLogin = (LinearLayout) findViewById(R.id.activity_login_passwordLogin);
        mEditAccount = (BaseEditText) findViewById(R.id.activity_login_account);
        mEditPassword = (BaseEditText) findViewById(R.id.activity_login_password);
        mButPassword = (ImageButton) findViewById(R.id.activity_login_password_button);
        mButLogin = (Button) findViewById(R.id.activity_login_button);
        mTvToggleLogin = (TextView) findViewById(R.id.activity_login_ToggleLogin);
        mTvForgotPassword = (TextView) findViewById(R.id.activity_login_forgotPassword);
        mCheckBox = (CheckBox) findViewById(R.id.activity_login_policy_check);
        mTvPolicy = (TextView) findViewById(R.id.activity_login_policy);

        mLinearCodeLogin = (LinearLayout) findViewById(R.id.activity_login_codeLogin);
        mEditCodeAccount = (BasePhoneEditText) findViewById(R.id.activity_login_code_account);
        mEditCodePassword = (BaseEditText) findViewById(R.id.activity_login_code_password);
        mButGetCode = (Button) findViewById(R.id.activity_login_get_code);
        mTvReg = (TextView) findViewById(R.id.activity_login_reg);

        // Each field watches its partner, so an edit to either field of a pair re-checks the login
        // button; the int tag only matters for 3, the code-mode phone field, which also drives the
        // get-code button.
        initTextChangedListener(mEditAccount, mEditPassword, 1);
        initTextChangedListener(mEditPassword, mEditAccount, 2);
        initTextChangedListener(mEditCodeAccount, mEditCodePassword, 3);
        initTextChangedListener(mEditCodePassword, mEditCodeAccount, 4);
    }

    /**
     * Builds the agreement line from plain lead text followed by two clickable titles that open
     * the same privacy route with different title extras.
     */
    private void initPolicy() {
        SpannableString ss1;
        ss1 = new SpannableString("《用户协议》");
        ss1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/saas/privacy").withString("title", "用户协议").navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Applies the base link styling, then sets the color and removes the underline.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c3171F1));
                ds.setUnderlineText(false);
            }
        }, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss2;
        ss2 = new SpannableString("《隐私政策》");
        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/saas/privacy").withString("title", "隐私政策").navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c3171F1));
                ds.setUnderlineText(false);
            }
        }, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss3;
        ss3 = new SpannableString("我已认真阅读并同意");
        mTvPolicy.append(ss3);
        mTvPolicy.append(ss1);
        mTvPolicy.append(ss2);

        // The ClickableSpans receive taps only with LinkMovementMethod set on the TextView.
        mTvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaces the default highlight drawn on a tapped link.
        mTvPolicy.setHighlightColor(getResources().getColor(R.color.white_FFFFFF));
    }

    private void initTextChangedListener(EditText tv1, EditText tv2, int intApi) {
        tv1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The get-code button follows any non-empty text in this field; whether it is a
                // valid phone number is checked only on click.
                if (intApi == 3) {
                    mButGetCode.setEnabled(!editable.toString().equals(""));
                    mButGetCode.setTextColor(editable.toString().equals("") ? getResources().getColor(R.color.cBBBBBB) :
                            getResources().getColor(R.color.c3171F1));
                }
                // The partner field is trimmed but the edited text is not, so text of only spaces
                // counts as filled in the field being edited.
                if (!tv2.getText().toString().trim().equals("") && !editable.toString().equals("")) {
                    setButtonBg(true);
                } else {
                    setButtonBg(false);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//双击返回键关闭程序
        // Two back presses within 2000 ms close every tracked activity and end the process;
        // presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the hint again and
        // restart the window.
        if (KeyEvent.ACTION_DOWN == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= 2000) {
                ToastUtils.show("再按一次返回键关闭程序");
                touchTime = currentTime;
            } else {
                MainCollectorUtil.finishAll();
                ActivityCollectorUtil.finishAll();
                System.exit(0);
            }
        }
        // True is returned for the back key only; other keys reach the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The timer is still null when no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
