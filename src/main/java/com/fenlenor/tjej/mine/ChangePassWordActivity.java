/*
 * Lets the user request a verification code for the stored phone and exchange it for a token used
 * on the new-password screen. initData shows the phone masked. The code button opens
 * Reg_Graphical_code_Dialog, whose click callback starts a 60-second countdown that keeps the
 * button disabled. A TextWatcher switches the confirm button's background depending on whether a
 * code is typed, and confirming with a non-empty code calls getToken, which sends code and phone
 * and routes on with the returned token. onDestroy cancels the countdown so its callbacks stop
 * touching views once the screen is gone.
 */
package com.fenlenor.tjej.mine;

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
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Reg_Graphical_code_Dialog;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Description:修改密码
 */
public class ChangePassWordActivity extends BaseActivity implements BaseInterface {
    RelativeLayout rela_password_back;
    TextView tx_password;
    EditText edi_passwordcode;
    Button but_passwordcode;
    private String phoneNumber;
    /**
     * Recreated on every tap of the code button, so the field holds only the latest dialog.
     */
    private Reg_Graphical_code_Dialog mCode_dialog;
    /**
     * Holds the latest countdown so onDestroy can cancel it.
     */
    private CountDownTimer mCountDownTimer;
    LinearLayout lin_password_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_password);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested, because the timer is created only inside the
        // dialog callback.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        rela_password_back = (RelativeLayout) findViewById(R.id.rela_password_back);
        tx_password = (TextView) findViewById(R.id.tx_password);
        edi_passwordcode = (EditText) findViewById(R.id.edi_passwordcode);
        but_passwordcode = (Button) findViewById(R.id.but_passwordcode);
        lin_password_ok = (LinearLayout) findViewById(R.id.lin_password_ok);
    }

    @Override
    public void initData() {
        phoneNumber = KvDataUtil.GetPhone();
        // Masks the middle four digits of an eleven-digit run, e.g. "12345678901" becomes
        // "123****8901"; a value with no run of eleven digits is shown unchanged.
        tx_password.setText(phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }

    @Override
    public void initViewOperate() {
        rela_password_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        but_passwordcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the phone and the "changepassword" tag to the dialog, which handles the
                // picture code; this screen reacts only through OnMyClickListener.
                mCode_dialog = new Reg_Graphical_code_Dialog(act, phoneNumber, "changepassword");
                mCode_dialog.setCancelable(false);//设置点击屏幕Dialog不消失
                mCode_dialog.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
                // A transparent window background lets only the dialog's own layout show, without
                // the default frame.
                mCode_dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                mCode_dialog.show();
                mCode_dialog.setOnMyClickListener(new Reg_Graphical_code_Dialog.OnMyClickListener() {
                    @Override
                    public void onMyClick(String forgetPassWord) {
                        // Disabled before the timer starts, so the button cannot be pressed again
                        // during the wait.
                        but_passwordcode.setClickable(false);
                        but_passwordcode.setTextColor(Color.parseColor("#CCCCCC"));
                        // Runs for 60000 ms in total, with a tick every 1000 ms.
                        mCountDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division truncates, so 59400 ms left shows as 59; the
                                // first tick comes right after start().
                                but_passwordcode.setText(millisUntilFinished / 1000 + " 秒可重新获取");
                            }

                            @Override
                            public void onFinish() {
                                // After the full minute has passed, the button becomes clickable
                                // again and gets back its original color and label.
                                but_passwordcode.setClickable(true);
                                but_passwordcode.setTextColor(Color.parseColor("#3171F1"));
                                but_passwordcode.setText("获取验证码");
                            }
                        }.start();
                    }
                });
                Util.setDialogAttributes(act, mCode_dialog, 0.8);
            }
        });
        edi_passwordcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The background is only a visual cue; the click handler below checks for empty
                // input on its own.
                if (s.toString().length() > 0) {
                    lin_password_ok.setBackgroundResource(R.drawable.sas_cancle_think);
                } else {
                    lin_password_ok.setBackgroundResource(R.drawable.saas_submit_no);
                }
            }
        });
        lin_password_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same emptiness test as the watcher, so any character, including a space, counts
                // as an entered code.
                if (edi_passwordcode.getText().toString().equals("")) {
                    ToastUtils.show("请输入验证码");
                } else {
                    getToken();
                }
            }
        });
    }

    //获取动态token
    private void getToken() {
        // The request body is the typed code plus the phone read again from KvDataUtil, not the
        // masked text on screen.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("code", edi_passwordcode.getText().toString());
        hashMap.put("phone", KvDataUtil.GetPhone());
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).getToken(hashMap);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                // If the body is not valid JSON, the catch leaves this empty and the navigation
                // below still runs with the empty token.
                String token = "";
                try {
                    JSONObject json = new JSONObject(response);
                    token = Utils_Json.getStrVal(json, "data");
                } catch (JSONException e) {
                }
                // The new-password screen receives both the token and the phone as string extras.
                ARouter.getInstance().build("/saas/mine/changepassword/new")
                        .withString("token", token)
                        .withString("phone", KvDataUtil.GetPhone())
                        .navigation();
            }

            @Override
            public void onError(int code, String json, String msg) {
                // Uses the raw json argument, not msg, as the toast text.
                ToastUtils.show(json);
            }
        });
    }
}
