/*
 * Sets a new password using a token handed over by the previous screen. initData reads "token" and
 * "phone" from the intent. Each of the two password fields has clear and show/hide icons, and text
 * watchers decide when those icons and the highlighted submit background appear. The submit button
 * checks for empty fields, then equality, then format, before resetPassword sends the token with
 * the MD5 of the password. On success, ActivityCollectorUtil.finishAll is called and the login
 * route opens with the phone as an extra.
 */
package com.fenlenor.tjej.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.ActivityCollectorUtil;
import com.fenlenor.tjej.utils.MD5Util;
import com.fenlenor.tjej.utils.Util;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class NewPassWordActivity extends BaseActivity implements BaseInterface {

    RelativeLayout rela_new_password_back;
    EditText edi_new_password;
    ImageView ima_new_password_one_cancle;
    ImageView ima_lookup_one;
    EditText edi_new_passwordcode;
    ImageView ima_new_password_two_cancle;
    ImageView ima_lookup_two;
    LinearLayout lin_new_password_ok;

    /**
     * Passed on unchanged to the login route after a successful reset.
     */
    private String phone;//手机号码
    /**
     * Sent as the first argument of resetPassword; both extras are read without defaults, so each
     * is null if the caller did not put it.
     */
    private String token;//凭证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_password);
        // initView must run before the other two, since both use the views it looks up.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_new_password_back = (RelativeLayout) findViewById(R.id.rela_new_password_back);
        edi_new_password = (EditText) findViewById(R.id.edi_new_password);
        ima_new_password_one_cancle = (ImageView) findViewById(R.id.ima_new_password_one_cancle);
        ima_lookup_one = (ImageView) findViewById(R.id.ima_lookup_one);
        edi_new_passwordcode = (EditText) findViewById(R.id.edi_new_passwordcode);
        ima_new_password_two_cancle = (ImageView) findViewById(R.id.ima_new_password_two_cancle);
        ima_lookup_two = (ImageView) findViewById(R.id.ima_lookup_two);
        lin_new_password_ok = (LinearLayout) findViewById(R.id.lin_new_password_ok);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        phone = intent.getStringExtra("phone");
    }

    @Override
    public void initViewOperate() {
        rela_new_password_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ima_new_password_one_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires this field's watcher, which updates its icons and the shared
                // button.
                edi_new_password.setText("");
            }
        });

        ima_lookup_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示密码 输入格式
                if (edi_new_password.getInputType() == 0x00000091){
                    edi_new_password.setInputType(0x00000081);
                    ima_lookup_one.setBackgroundResource(R.mipmap.activity_login_password_hide);//设置眼睛图标
                }else {
                    edi_new_password.setInputType(0x00000091);
                    ima_lookup_one.setBackgroundResource(R.mipmap.activity_login_password_show);
                }
                // After the type change the cursor is placed at the end of the trimmed text.
                edi_new_password.setSelection(edi_new_password.getText().toString().trim().length());//定位光标
            }
        });

        edi_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit background is highlighted when either field has text, and this
                // field's icons use the same either-field rule. So emptying this field while the
                // second still has text keeps these icons visible.
                if (s.toString().length() > 0 || edi_new_passwordcode.getText().toString().length() > 0){
                    ima_new_password_one_cancle.setVisibility(View.VISIBLE);
                    ima_lookup_one.setVisibility(View.VISIBLE);
                    lin_new_password_ok.setBackgroundResource(R.drawable.sas_cancle_think);
                }else{
                    ima_new_password_one_cancle.setVisibility(View.GONE);
                    ima_lookup_one.setVisibility(View.GONE);
                    lin_new_password_ok.setBackgroundResource(R.drawable.saas_submit_no);
                }
            }
        });

        ima_new_password_two_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edi_new_passwordcode.setText("");
            }
        });

        ima_lookup_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示密码输入格式
                if (edi_new_passwordcode.getInputType() == 0x00000091){//点击隐藏密码
                    // Same two-way toggle as the first field, applied to the confirmation field.
                    edi_new_passwordcode.setInputType(0x00000081);
                    ima_lookup_two.setImageResource(R.mipmap.activity_login_password_hide);
                }else {//点击显示密码
                    edi_new_passwordcode.setInputType(0x00000091);
                    ima_lookup_two.setImageResource(R.mipmap.activity_login_password_show);
                }
                edi_new_passwordcode.setSelection(edi_new_passwordcode.getText().toString().trim().length());//定位光标位置
            }
        });

        edi_new_passwordcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the first watcher; it fires only when the second field changes and uses
                // the either-field rule for its icons and the shared button.
                if (s.toString().length() > 0 || edi_new_password.getText().toString().length() >0){
                    ima_new_password_two_cancle.setVisibility(View.VISIBLE);
                    ima_lookup_two.setVisibility(View.VISIBLE);
                    lin_new_password_ok.setBackgroundResource(R.drawable.sas_cancle_think);
                }else{
                    ima_new_password_two_cancle.setVisibility(View.GONE);
                    ima_lookup_two.setVisibility(View.GONE);
                    lin_new_password_ok.setBackgroundResource(R.drawable.saas_submit_no);
                }
            }
        });

        lin_new_password_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: either field empty, then a mismatch, then the
                // Util.Verify_password format; resetPassword is called only after all three pass.
                if (edi_new_password.getText().toString().equals("") || edi_new_passwordcode.getText().toString().equals("")){
                    ToastUtils.show("请输入密码");
                    return;
                }else{
                    // Exact string comparison, so spaces and case count; e.g. "abc12345" against
                    // "abc12345 " is rejected.
                    if (!edi_new_password.getText().toString().equals(edi_new_passwordcode.getText().toString())){//判断密码是否一致
                        ToastUtils.show("两次输入密码不一致");
                        return;
                    }else{
                        if (Util.Verify_password(edi_new_password.getText().toString()) && Util.Verify_password(edi_new_passwordcode.getText().toString())){//校验密码格式
                            //输入密码满足密码格式
                            resetPassword();
                        }else{
                            ToastUtils.show("请输入8-16位英文字母、数字组合密码");
                        }
                    }
                }
            }
        });
    }

    /**
     * 重置密码
     */
    private void resetPassword(){
        // Only the first field is read, because the click handler has already required both fields
        // to be equal.
        String password = edi_new_password.getText().toString();
        // The password is hashed with MD5Util before it is sent along with the token.
        ApiManager.getInstance().create(ApiService.class).resetPassword(token, MD5Util.encrypt(password))
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        ToastUtils.show("密码修改成功");
                        // finishAll runs before the login route opens, and the phone from the
                        // intent is passed to that route.
                        ActivityCollectorUtil.finishAll();
                        ARouter.getInstance().build("/saas/login")
                                .withString("phone",phone)
                                .navigation();
                    }

                    @Override
                    public void onError(int errorCode, String message, String originResponse) {
                        // On failure the screen stays open and shows the server message.
                        ToastUtils.show(message);
                    }
                });
    }
}
