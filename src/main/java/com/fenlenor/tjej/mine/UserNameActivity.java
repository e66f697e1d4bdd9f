/*
 * Lets the user set a username. The field is prefilled from the stored name, a clear icon shows
 * only while the field has text, and the OK row checks a length of 6 to 20 and Util.isUserName
 * before sending the name through getUpdate. On success the name is saved under "username",
 * USER_NAME is set as the result and the activity finishes, which lets SettingActivity reload its
 * username row.
 */
package com.fenlenor.tjej.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.application.MyApplication;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Util;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

@Route(path = "/saas/mine/username")
public class UserNameActivity extends BaseActivity implements BaseInterface {


    RelativeLayout rela_username_back;
    EditText edi_username;
    ImageView ima_username_cancle;
    LinearLayout lin_username_ok;
/**
 * The result code returned on success, with the same value, 2, that SettingActivity uses as its
 * request code.
 */
private final int USER_NAME = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_name);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {

        rela_username_back = findViewById(R.id.rela_username_back);

        edi_username = findViewById(R.id.edi_username);
        ima_username_cancle = findViewById(R.id.ima_username_cancle);
        lin_username_ok = findViewById(R.id.lin_username_ok);


    }

    @Override
    public void initData() {
        // The clear icon is shown by hand here because initData runs before initViewOperate
        // attaches the TextWatcher, so prefilling does not trigger it.
        if (!KvDataUtil.GetUserName().equals("")) {
            edi_username.setText(KvDataUtil.GetUserName());
            ima_username_cancle.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initViewOperate() {
        rela_username_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ima_username_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, which hides the icon as well.
                ima_username_cancle.setVisibility(View.GONE);
                edi_username.setText("");
            }
        });

        edi_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edi_username.getText().toString().length() > 0) {
                    ima_username_cancle.setVisibility(View.VISIBLE);
                } else {
                    ima_username_cancle.setVisibility(View.GONE);
                }

            }
        });

        lin_username_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked before the character rule, so each input gets one message.
                // "abc12" (5 chars) gets the length toast, and "user_01" (7 chars) goes on to
                // isUserName.
                if (edi_username.getText().toString().length() >= 6 && edi_username.getText().toString().length() <= 20) {
                    if (Util.isUserName(edi_username.getText().toString())) {
                        changeName();
                    } else {
                        ToastUtils.show("必须为英文字符、数字、下划线的组合");
                    }

                } else {
                    ToastUtils.show("请输入6-20字数用户名");
                }
            }
        });
    }

    private void changeName() {
        // The request body has the single key "username".
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("username", edi_username.getText().toString());
        ApiManager.getInstance().create(ApiService.class).getUpdate(hashMap)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        ToastUtils.show("用户名设置成功");
                        // The name is stored locally before setResult and finish, so it is in
                        // place when the settings screen handles the result.
                        MyApplication.mkvData.encode("username", edi_username.getText().toString());
                        setResult(USER_NAME);
                        finish();
                    }

                    @Override
                    public void onError(int flag, String message, String response) {
                        // On error the screen stays open with the typed text kept, so the user can
                        // retry.
                        ToastUtils.show(message);
                    }
                });
    }


}
