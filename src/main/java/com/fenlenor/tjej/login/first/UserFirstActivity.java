/*
 * Screen where a user picks a username and a new password: the submit button becomes active only
 * once all three text fields have content, and the username field drops disallowed characters as
 * the user types. onCreate calls initView, then initData, then initViewOperate, so every view
 * field is looked up before any listener uses it. A click runs three checks in turn: the two
 * passwords must match, the password must pass RegularUtil's rule, and the username must pass its
 * own rule. postUserFirst then sends the username with an MD5 hash of the password and, on
 * success, routes to the login screen.
 */
package com.fenlenor.tjej.login.first;

import android.app.Dialog;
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
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.MD5Util;
import com.fenlenor.tjej.utils.RegularUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 首次登录修改密码界面
 */
public class UserFirstActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    /**
     * The two password entries must match each other, and the third field holds the username; each
     * of the three gets a watcher that re-evaluates whether the submit button is enabled.
     */
    private BaseEditText mBaseEditText1, mBaseEditText2, mBaseEditTextUserName;
    private ImageButton mButtonEditText1, mButtonEditText2;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_first);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_user_first_finish);
        mBaseEditText1 = findViewById(R.id.activity_user_first_edit1);
        mButtonEditText1 = findViewById(R.id.activity_user_first_edit1_button);
        mBaseEditText2 = findViewById(R.id.activity_user_first_edit2);
        mButtonEditText2 = findViewById(R.id.activity_user_first_edit2_button);
        mBaseEditTextUserName = findViewById(R.id.activity_user_first_edit_username);
        mButton = findViewById(R.id.activity_user_first_button);
        // The watched field is passed first and the other two follow for the emptiness check, so
        // editing any of the three fields re-evaluates the button.
        initTextChangedListener(mBaseEditText1, mBaseEditText2, mBaseEditTextUserName);
        initTextChangedListener(mBaseEditText2, mBaseEditText1, mBaseEditTextUserName);
        initTextChangedListener(mBaseEditTextUserName, mBaseEditText1, mBaseEditText2);
        // The username field also gets the filtering watcher. mTextWatch is built by a field
        // initializer when the activity is constructed, so it is not null by the time onCreate
        // reaches this line.
        mBaseEditTextUserName.addTextChangedListener(mTextWatch);
    }

    @Override
    public void initData() {

    }


    /**
     * Rewrites the username field whenever its text contains a character that stringFilter would
     * remove.
     */
    private TextWatcher mTextWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads the field's current text rather than the callback argument. When a rewrite
            // happens, setText fires this watcher again; the second pass finds the text already
            // filtered, so it stops after one rewrite.
            String editable = mBaseEditTextUserName.getText().toString();
            String str = stringFilter(editable.toString());
            if (!editable.equals(str)) {
                mBaseEditTextUserName.setText(str);
                //设置新的光标所在位置
                mBaseEditTextUserName.setSelection(str.length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Removes every character that is not an ASCII letter, digit or underscore, e.g. "ab c-1"
     * becomes "abc1". The trailing trim has nothing left to strip, because spaces are already
     * removed. The pattern is compiled again on each call.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 只允许字母、数字和下划线
        String regEx = "[^a-zA-Z0-9_]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    public void initViewOperate() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed before the comparison, so leading or trailing spaces
                // never count as a mismatch.
                String password = mBaseEditText1.getText().toString().trim();
                String password2 = mBaseEditText2.getText().toString().trim();
                if (!password.equals(password2)) {
                    ToastUtils.show("两次输入密码不一致");
                    return;
                }
                // The checks stop at the first failure, so one click shows at most one toast.
                if (!RegularUtil.VerifyPassword(password)) {
                    ToastUtils.show("请输入8-16位英文字母、数字组合密码");
                    return;
                }
                String username = mBaseEditTextUserName.getText().toString().trim();
                if (!RegularUtil.matchUsername(username)) {
                    ToastUtils.show("请输入长度6-20位，须以英文开头，包含英文字母、数字、下划线用户名");
                    return;
                }
                postUserFirst(username, password);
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

    private void postUserFirst(final String username, String password) {
        // The dialog is a local variable captured by the callback, which closes it in both
        // onSuccessful and onError.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        // The password is sent as the output of MD5Util.encrypt, not as the user typed it.
        ApiManager.getInstance().create(ApiService.class).postUserFirst(username, MD5Util.encrypt(password)).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String r) {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show("修改密码成功");
                // The chosen username travels to the login route under the extra key "phone".
                ARouter.getInstance().build("/saas/login").withString("phone", username).navigation();
            }

            @Override
            public void onError(int code, String errorMsg, String r) {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show(errorMsg);
            }
        });
    }

    private void setPassType(BaseEditText baseEditText, ImageButton imageButton) {
        // Works as a toggle: an input type of 144 switches the field to masked password text and
        // shows the "show" icon; any other type switches it to the visible-password variation and
        // shows the "hide" icon.
        if (baseEditText.getInputType() == 144) {
            baseEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            imageButton.setImageResource(R.mipmap.activity_login_password_show);
        } else {
            baseEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imageButton.setImageResource(R.mipmap.activity_login_password_hide);
        }
        // Moves the cursor to the end of the trimmed text after the switch. The trimmed length is
        // never greater than the full length, so the index stays in range.
        baseEditText.setSelection(baseEditText.getText().toString().trim().length());
    }

    /**
     * 监听编辑框内容改变
     */
    private void initTextChangedListener(EditText editText, final EditText anotherEditText, final EditText username) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The other two fields are trimmed before the check but the edited one is not. A
                // field that holds only spaces therefore blocks the button while it is one of the
                // others, yet counts as filled while it is the one being edited.
                if (anotherEditText.getText().toString().trim().equals("") || s.toString().equals("") || username.getText().toString().trim().equals("")) {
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
        // Background and enabled state change together, so the button's look always matches
        // whether it accepts clicks.
        mButton.setBackgroundResource(on ? R.drawable.button_on_bg : R.drawable.button_off_bg);
        mButton.setEnabled(on);
    }


}
