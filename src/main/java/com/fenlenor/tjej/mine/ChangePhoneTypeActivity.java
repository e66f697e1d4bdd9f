/*
 * Verifies the user before the change-phone confirm screen opens, either by an SMS code (phonetype
 * "1") or by the current password (phonetype "2"). The "phonetype" intent extra read in initData
 * decides which of the two input panels is shown. The same value later decides in getToken whether
 * the raw code or the MD5 of the password is sent. On the SMS panel, the resend button opens a
 * graphical-code dialog, and when that dialog reports success a 60-second countdown locks the
 * button. A successful token request closes this screen and routes to the confirm screen with the
 * returned token and the stored phone.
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
import android.widget.ImageView;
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
import com.fenlenor.tjej.utils.MD5Util;
import com.fenlenor.tjej.utils.Reg_Graphical_code_Dialog;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ChangePhoneTypeActivity extends BaseActivity implements BaseInterface{

    RelativeLayout rela_phonetype_back;//返回

    /**
     * Panel for phonetype "1": masked phone, SMS code field, resend button and next button.
     */
    LinearLayout lin_phonetype_one;//修改一
    TextView tx_phonetype_one;
    EditText edi_phonecode_one;
    Button but_phonecode_one;
    LinearLayout lin_phonetype_one_ok;//下一步

    /**
     * Panel for phonetype "2": masked phone, password field with clear and show/hide icons, and
     * next button.
     */
    LinearLayout lin_phonetype_two;//修改二
    TextView tx_phonetype_two;
    EditText edi_phonecode_two;
    ImageView ima_phone_two_cancle;
    ImageView ima_lookup;
    LinearLayout lin_phonetype_two_ok;//下一步

    /**
     * Recreated on every tap of the resend button; its click listener is what starts the
     * countdown.
     */
    private Reg_Graphical_code_Dialog mCode_dialog;

    /**
     * Read once in initData; "1" selects the SMS-code path, and any other value takes the password
     * path in getToken.
     */
    private String phonetype;
    private String code;
    private final int USER_MODIFY = 3;
    /**
     * Kept in a field so onDestroy can cancel it, which stops ticks from touching the button after
     * the activity is gone.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_phone_type);
        // initView must run first, because initData and initViewOperate both use the views it
        // looks up.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        rela_phonetype_back = (RelativeLayout) findViewById(R.id.rela_phonetype_back);
        lin_phonetype_one = (LinearLayout) findViewById(R.id.lin_phonetype_one);
        tx_phonetype_one = (TextView) findViewById(R.id.tx_phonetype_one);
        edi_phonecode_one = (EditText) findViewById(R.id.edi_phonecode_one);
        but_phonecode_one = (Button)findViewById(R.id.but_phonecode_one);
        lin_phonetype_one_ok = (LinearLayout) findViewById(R.id.lin_phonetype_one_ok);
        lin_phonetype_two = (LinearLayout) findViewById(R.id.lin_phonetype_two);
        tx_phonetype_two = (TextView) findViewById(R.id.tx_phonetype_two);
        edi_phonecode_two = (EditText) findViewById(R.id.edi_phonecode_two);
        ima_phone_two_cancle = (ImageView) findViewById(R.id.ima_phone_two_cancle);
        ima_lookup = (ImageView) findViewById(R.id.ima_lookup);
        lin_phonetype_two_ok = (LinearLayout) findViewById(R.id.lin_phonetype_two_ok);
    }

    @Override
    public void initData() {
        // No default is given, so the caller must supply "phonetype"; values other than "1" and
        // "2" leave both panels at their layout visibility.
        phonetype = getIntent().getStringExtra("phonetype");
        if (phonetype.equals("1")){//进入第一个布局
            lin_phonetype_one.setVisibility(View.VISIBLE);
            lin_phonetype_two.setVisibility(View.GONE);

            // Masks the middle four digits of an 11-digit run, e.g. "12345678901" becomes
            // "123****8901"; a number with no such run is shown unchanged.
            String result = KvDataUtil.GetPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
            tx_phonetype_one.setText(result);
        }else if (phonetype.equals("2")){//进入第二个布局
            lin_phonetype_one.setVisibility(View.GONE);
            lin_phonetype_two.setVisibility(View.VISIBLE);

            // Same masking as the SMS panel, shown on the password panel instead.
            String result = KvDataUtil.GetPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
            tx_phonetype_two.setText(result);
        }
    }

    @Override
    public void initViewOperate() {
        rela_phonetype_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        but_phonecode_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //弹出图形验证码弹出框
                mCode_dialog = new Reg_Graphical_code_Dialog(act,KvDataUtil.GetPhone(),"resetphone");
                mCode_dialog.setCancelable(false);
                mCode_dialog.setCanceledOnTouchOutside(false);
                mCode_dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                mCode_dialog.show();
                //自适应屏幕
                Util.setDialogAttributes(act,mCode_dialog,0.8);
                mCode_dialog.setOnMyClickListener(new Reg_Graphical_code_Dialog.OnMyClickListener() {
                    @Override
                    public void onMyClick(String code) {
                        // Runs only when the dialog reports success; the button is disabled and
                        // greyed before the timer starts, so no new code can be requested
                        // mid-countdown.
                        but_phonecode_one.setClickable(false);
                        but_phonecode_one.setTextColor(Color.parseColor("#CCCCCC"));
                        // 60000 ms in total, with a tick every 1000 ms.
                        mTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division truncates, e.g. 59400 ms left shows "59
                                // 秒可重新获取".
                                but_phonecode_one.setText((millisUntilFinished / 1000)+" 秒可重新获取");
                            }

                            @Override
                            public void onFinish() {
                                // Restores clickability, the blue colour and the original label.
                                but_phonecode_one.setClickable(true);
                                but_phonecode_one.setTextColor(Color.parseColor("#3171F1"));
                                but_phonecode_one.setText("获取验证码");
                            }
                        }.start();
                    }
                });
            }
        });

        edi_phonecode_one.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only changes the next button's background; the click handler still checks for
                // empty input itself.
                if (s.toString().length() > 0){
                    lin_phonetype_one_ok.setBackgroundResource(R.drawable.sas_cancle_think);
                }else{
                    lin_phonetype_one_ok.setBackgroundResource(R.drawable.saas_submit_no);
                }
            }
        });

        lin_phonetype_one_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code shows a toast and stops; otherwise getToken runs with phonetype,
                // which is "1" here, so the code is sent.
                if (edi_phonecode_one.getText().toString().equals("")){
                    ToastUtils.show("请输入验证码");
                    return;
                }else{
                    //验证短信验证码是否正确
                    getToken(phonetype);
                }
            }
        });

        ima_phone_two_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watcher below, which hides both icons and greys the button.
                edi_phonecode_two.setText("");
            }
        });

        ima_lookup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示密码 输入格式
                if (edi_phonecode_two.getInputType() == 0x00000091){
                    edi_phonecode_two.setInputType(0x00000081);
                    ima_lookup.setBackgroundResource(R.mipmap.activity_login_password_hide);//设置眼睛图标
                }else {
                    edi_phonecode_two.setInputType(0x00000091);
                    ima_lookup.setBackgroundResource(R.mipmap.activity_login_password_show);
                }
                // After the type change the cursor is placed at the end of the trimmed text.
                edi_phonecode_two.setSelection(edi_phonecode_two.getText().toString().trim().length());//定位光标
            }
        });

        edi_phonecode_two.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear and show/hide icons exist only while there is text, and the next
                // button's background follows the same rule.
                if (s.toString().length() > 0) {
                    ima_phone_two_cancle.setVisibility(View.VISIBLE);
                    ima_lookup.setVisibility(View.VISIBLE);
                    lin_phonetype_two_ok.setBackgroundResource(R.drawable.sas_cancle_think);
                } else {
                    ima_phone_two_cancle.setVisibility(View.GONE);
                    ima_lookup.setVisibility(View.GONE);
                    lin_phonetype_two_ok.setBackgroundResource(R.drawable.saas_submit_no);
                }
            }
        });

        lin_phonetype_two_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty first, then the Util.Verify_password format; only a
                // password that passes both reaches getToken.
                if (edi_phonecode_two.getText().toString().equals("")){
                    ToastUtils.show("请输入密码");
                    return;
                }else{
                    if (Util.Verify_password(edi_phonecode_two.getText().toString())){//校验密码
                        //验证密码是否正确
                        getToken(phonetype);
                    }else{
                        ToastUtils.show("请输入8-16位英文字母、数字组合密码");
                    }
                }
            }
        });
    }

    /**
     * 获取凭证
     * @param phonetype "1":验证验证码 其他:验证密码
     */
    private void getToken(String phonetype){
        HashMap<String,String> map = new HashMap<>();
        // Only "1" sends the raw SMS code under "code"; every other value sends the MD5 of the
        // password under "password".
        if (phonetype.equals("1")){
            map.put("code", edi_phonecode_one.getText().toString());
        }else{
            map.put("password", MD5Util.encrypt(edi_phonecode_two.getText().toString()));
        }
        // The request is asynchronous; MyCallback passes the response as a String to onSuccessful
        // and passes failures to onError.
        ApiManager.getInstance().create(ApiService.class).getToken(map).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                String token;
                try {
                    // The token is the "data" string of the JSON body; a body that is not valid
                    // JSON leaves the token empty, and navigation still proceeds.
                    JSONObject res = new JSONObject(response);
                    token = Utils_Json.getStrVal(res,"data");
                }catch (JSONException e) {
                    token = "";
                }
                //进入修改手机号码界面
                finish();
                // This screen finishes before routing; the confirm screen gets the token and the
                // full phone from KvDataUtil, not the masked text.
                ARouter.getInstance().build("/saas/mine/changephone/confirm")
                    .withString("token",token).withString("phone", KvDataUtil.GetPhone())
                    .navigation();
            }

            @Override
            public void onError(int errorCode, String message,String originResponse) {
                // On failure the user stays on this screen and the server message is shown.
                ToastUtils.show(message);
            }
        });
    }

}
