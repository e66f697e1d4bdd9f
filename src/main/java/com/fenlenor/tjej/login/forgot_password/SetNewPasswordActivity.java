/*
 * Final step of password recovery. Both password fields must have text before submit is enabled,
 * and a click checks that they match and meet RegularUtil's rule before sending the reset. The
 * token and phone number are read from the intent extras that ForgotPasswordActivity sets when it
 * routes here. The token is sent along with the hashed password, and on success the phone number
 * is handed back to the login route.
 */
package com.fenlenor.tjej.login.forgot_password;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.fenlenor.tjej.utils.MD5Util;
import com.fenlenor.tjej.utils.RegularUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 忘记密码修改新密码
 */
public class SetNewPasswordActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    private BaseEditText mBaseEditText1, mBaseEditText2;
    private ImageButton mButtonEditText1, mButtonEditText2;
    private Button mButton;

    /**
     * initData overwrites these defaults. getStringExtra returns null for a missing extra, so
     * either field can become null at that point.
     */
    private String token = "", phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_password);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_set_new_password_finish);
        mBaseEditText1 = findViewById(R.id.activity_set_new_password_edit1);
        mButtonEditText1 = findViewById(R.id.activity_set_new_password_edit1_button);
        mBaseEditText2 = findViewById(R.id.activity_set_new_password_edit2);
        mButtonEditText2 = findViewById(R.id.activity_set_new_password_edit2_button);
        mButton = findViewById(R.id.activity_set_new_password_button);

        // Each field is watched with the other as its partner, so editing either one re-evaluates
        // the submit button.
        initTextChangedListener(mBaseEditText1, mBaseEditText2);
        initTextChangedListener(mBaseEditText2, mBaseEditText1);
    }

    @Override
    public void initData() {
        // The keys "token" and "phone" match the extras ForgotPasswordActivity attaches when it
        // navigates to this screen.
        token = getIntent().getStringExtra("token");
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    public void initViewOperate() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mBaseEditText1.getText().toString().trim();
                String password2 = mBaseEditText2.getText().toString().trim();
                // The trimmed entries are compared first; the format rule is checked only once
                // they match.
                if (!password.equals(password2)) {
                    ToastUtils.show("两次输入密码不一致");
                    return;
                }
                if (!RegularUtil.VerifyPassword(password)) {
                    ToastUtils.show("请输入8-16位英文字母、数字组合密码");
                    return;
                }
                ResetPassword(password);
            }
        });

        mButtonEditText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassType(mBaseEditText1, mButtonEditText1);
            }
        });

        mButtonEditText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassType(mBaseEditText2, mButtonEditText2);
            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void ResetPassword(String password) {
        // Sends the token from the previous step together with the MD5 hash of the new password,
        // rather than the password as typed.
        ApiManager.getInstance().create(ApiService.class).postUserResetPassword(token, MD5Util.encrypt(password)).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String r) {
                ToastUtils.show("修改密码成功");
                // Returns to login carrying the phone number from the intent under the "phone"
                // extra.
                ARouter.getInstance().build("/saas/login").withString("phone", phone).navigation();
            }

            @Override
            public void onError(int code, String errorMsg, String r) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    private void setPassType(BaseEditText baseEditText, ImageButton imageButton) {
        // Works as a toggle: an input type of 144 switches to masked password text with the "show"
        // icon; any other type switches to the visible-password variation with the "hide" icon.
        if (baseEditText.getInputType() == 144) {
            baseEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            imageButton.setImageResource(R.mipmap.activity_login_password_show);
        } else {
            baseEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imageButton.setImageResource(R.mipmap.activity_login_password_hide);
        }
        // Puts the cursor at the end of the trimmed text. That index never exceeds the full
        // length, so it stays in range.
        baseEditText.setSelection(baseEditText.getText().toString().trim().length());
    }

    /**
     * 监听编辑框内容改变
     */
    private void initTextChangedListener(EditText editText, final EditText anotherEditText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The partner field is trimmed before the check but the edited one is not, so a
                // field holding only spaces counts as filled only while it is the one being
                // edited.
                if (anotherEditText.getText().toString().trim().equals("") || s.toString().equals("")) {
                    setButtonBg(false);
                } else {
                    setButtonBg(true);
                }
            }
        });
    }

    /**
     * 设置按钮背景
     *
     * @param on 设置按钮是否可以点击
     */
    private void setButtonBg(boolean on) {
        // Background and enabled state are set together, so a greyed button never accepts clicks.
        mButton.setBackgroundResource(on ? R.drawable.button_on_bg : R.drawable.button_off_bg);
        mButton.setEnabled(on);
    }


}
