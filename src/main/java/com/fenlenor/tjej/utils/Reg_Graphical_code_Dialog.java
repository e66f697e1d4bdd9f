/*
 * Shows a dialog that asks for an image captcha before an SMS code is requested for a phone
 * number. onCreate inflates the layout and fetches a captcha; show_bitmap stores its key in
 * captcha_key and puts its base64 image in the ImageView, and tapping the image or the refresh
 * icon fetches a new one. The confirm button sends the phone, captcha_key and the typed answer to
 * one of several SMS endpoints, chosen by the mode string given to the constructor. On success it
 * reports that mode to the OnMyClickListener and closes; a 412 error reloads the captcha from the
 * error body, so the next attempt uses a fresh key.
 */
package com.fenlenor.tjej.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class Reg_Graphical_code_Dialog extends AlertDialog {
        /**
         * Phone number passed unchanged to whichever SMS endpoint the mode selects.
         */
        private String mPhone;
        /**
         * Mode string that picks the endpoint in the confirm handler and is handed back to the
         * listener on success; a value matching none of the six branches makes confirm do nothing
         * beyond the empty-input check.
         */
        private String mCode;
        /**
         * Called from every success callback, so setOnMyClickListener has to be called before any
         * send can succeed.
         */
        private OnMyClickListener mListener;

private EditText mEditText;
private ImageView mImageView;
private ImageView mRefresh;
private TextView mTextview;
private Button mButton1;
private Button mButton2;
        /**
         * Key of the captcha currently shown, sent along with the typed answer; it starts empty
         * and is replaced each time show_bitmap parses a response, keeping it paired with the
         * visible image.
         */
        private String captcha_key = "";
/**
 * Kept to hand to each MyCallback, besides serving as the dialog's context.
 */
private Activity activity;

/**
 * Only stores the arguments; the views and the first captcha request wait for onCreate, which runs
 * when the dialog is first shown.
 */
public Reg_Graphical_code_Dialog(Activity activity, String phone, String code) {
        super(activity);
        this.activity = activity;
        this.mPhone = phone;
        this.mCode = code;
        }

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise they find no
        // views.
        setContentView(R.layout.reg_graphical_code_dialog);

        /**
         * 设置界面控件
         */
        mEditText = findViewById(R.id.reg_graphical_code_dialog_Edittext);
        mImageView = findViewById(R.id.reg_graphical_code_dialog_Image);
        mRefresh=findViewById(R.id.reg_graphical_code_dialog_refresh);
        mTextview = findViewById(R.id.reg_graphical_code_dialog_Text);
        mButton1 = findViewById(R.id.reg_graphical_code_dialog_button1);
        mButton2 = findViewById(R.id.reg_graphical_code_dialog_button2);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text field, which
        // keeps the soft keyboard hidden; clearing it lets the EditText bring up the input method.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The captcha arrives asynchronously, so confirm can be pressed while captcha_key is
            // still empty.
            GetCaptcha();
        initViewOpter();
        }


        /**
         * Requests a new captcha and passes the raw body to show_bitmap; on error nothing changes,
         * so the previous image and captcha_key stay in place.
         */
        private void GetCaptcha() {
                ApiManager.getInstance().create(ApiService.class)
                        .getCaptcha()
                        .enqueue(new MyCallback<ResponseBody>((Activity) activity) {
                                @Override
                                public void onSuccessful(Call<ResponseBody> call, String body) {
                                        show_bitmap(body);
                                }

                                @Override
                                public void onError(int code, String msg, String body) {
                                }
                        });
        }
        /**
         * Reads data.key and data.img from a JSON body; img is expected to hold a prefix and the
         * base64 image separated by a comma, as in a data URI, and only the segment after the
         * first comma is decoded. A body that is not JSON or has no data object raises
         * JSONException, which is swallowed, leaving the current key and image as they were.
         */
        private  void show_bitmap(String body){
                try {
                        JSONObject jsonObject=new JSONObject(body);
                        jsonObject=jsonObject.getJSONObject("data");
                        captcha_key =  Utils_Json.getStrVal(jsonObject, "key");
                        Bitmap bitmap = base64ToBitmap(Utils_Json.getStrVal(jsonObject, "img").split(",")[1]);
                        mImageView.setImageBitmap(bitmap);
                }
                catch (JSONException e) {
                        //暂时用不到
                }
        }

/**
 * Wires the four clickable views: confirm sends the SMS request, cancel closes, and both the
 * refresh icon and the image fetch a new captcha.
 */
private void initViewOpter() {
        mButton1.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        String msg_code = mEditText.getText().toString().trim();
        // The answer is trimmed first, so input of only spaces counts as empty and just shows a
        // toast without any request.
        if (msg_code.equals("")) {
            ToastUtils.show("请输入验证码");
        } else {
                // The branches differ only in the endpoint called; each passes phone, captcha key
                // and typed answer in that order, and resetphone and changepassword share getSms.
                if (mCode.equals("resetphone")) {
                        ApiManager.getInstance().create(ApiService.class)
                                .getSms(mPhone, captcha_key,msg_code)
                                .enqueue(new MyCallback<ResponseBody>((Activity) activity) {
                                        @Override
                                        public void onSuccessful(Call<ResponseBody> call, String body) {
                                                ToastUtils.show("验证码发送成功");
                                                // The listener receives the mode string so one
                                                // handler can tell which flow triggered the send;
                                                // the dialog closes afterwards.
                                                mListener.onMyClick(mCode);
                                                Dismiss();
                                        }

                                        @Override
                                        public void onError(int code, String msg, String body) {
                                                // Any error shows the captcha error text; only a 412
                                                // also replaces the captcha, reading the new key and
                                                // image from the error body, while other codes keep
                                                // the current captcha and key.
                                                mTextview.setText("图形验证码错误");
                                            if (code==412) {
                                                    show_bitmap(body);
                                            }
                                        }
                                });
                } else if (mCode.equals("confirmphone")) {
                        // confirmphone is the only mode that uses getResetSms.
                        ApiManager.getInstance().create(ApiService.class)
                                .getResetSms(mPhone,captcha_key, msg_code)
                                .enqueue(new MyCallback<ResponseBody>((Activity) activity) {
                                        @Override
                                        public void onSuccessful(Call<ResponseBody> call, String body) {
                                                ToastUtils.show("验证码发送成功");
                                                mListener.onMyClick(mCode);
                                                Dismiss();
                                        }
                                        @Override
                                        public void onError(int code, String msg, String body) {
                                            mTextview.setText("图形验证码错误");
                                            if (code==412){
                                                show_bitmap(body);
                                            }
                                        }
                                });
                } else if (mCode.equals("changepassword")) {
                        ApiManager.getInstance().create(ApiService.class)
                                .getSms(mPhone,captcha_key, msg_code)
                                .enqueue(new MyCallback<ResponseBody>((Activity) activity) {
                                        @Override
                                        public void onSuccessful(Call<ResponseBody> call, String body) {
                                                ToastUtils.show("验证码发送成功");
                                                mListener.onMyClick(mCode);
                                                Dismiss();
                                        }
                                        @Override
                                        public void onError(int code, String msg, String body) {
                                            mTextview.setText("图形验证码错误");
                                            if (code==412){
                                                show_bitmap(body);
                                            }
                                        }
                                });
                }else if (mCode.equals("LoginSendSms")){
                        // The last three modes each call their own POST endpoint but handle
                        // success and errors exactly like the branches above.
                        ApiManager.getInstance().create(ApiService.class)
                                .postLoginSendSms(mPhone,captcha_key,msg_code)
                                .enqueue(new MyCallback<ResponseBody>((Activity) activity) {
                                        @Override
                                        public void onSuccessful(Call<ResponseBody> call, String body) {
                                                ToastUtils.show("验证码发送成功");
                                                mListener.onMyClick(mCode);
                                                Dismiss();
                                        }
                                        @Override
                                        public void onError(int code, String msg, String body) {
                                                mTextview.setText("图形验证码错误");
                                                if (code==412){
                                                    show_bitmap(body);
                                                }
                                        }
                                });
                }else if (mCode.equals("UserResetSms")){
                        ApiManager.getInstance().create(ApiService.class)
                                .postUserResetSms(mPhone,captcha_key,msg_code)
                                .enqueue(new MyCallback<ResponseBody>((Activity) activity) {
                                        @Override
                                        public void onSuccessful(Call<ResponseBody> call, String body) {
                                                ToastUtils.show("验证码发送成功");
                                                mListener.onMyClick(mCode);
                                                Dismiss();
                                        }
                                        @Override
                                        public void onError(int code, String msg, String body) {
                                                mTextview.setText("图形验证码错误");
                                                if (code==412){
                                                    show_bitmap(body);
                                                }
                                        }
                                });
                }else if (mCode.equals("registerSms")){
                        ApiManager.getInstance().create(ApiService.class)
                                .postRegisterSms(mPhone,captcha_key,msg_code)
                                .enqueue(new MyCallback<ResponseBody>((Activity) activity) {
                                        @Override
                                        public void onSuccessful(Call<ResponseBody> call, String body) {
                                                ToastUtils.show("验证码发送成功");
                                                mListener.onMyClick(mCode);
                                                Dismiss();
                                        }
                                        @Override
                                        public void onError(int code, String msg, String body) {
                                                mTextview.setText("图形验证码错误");
                                                if (code==412){
                                                        show_bitmap(body);
                                                }
                                        }
                                });
                }
            }
            }});





        //取消
        mButton2.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        // Cancel closes without notifying the listener.
        Dismiss();
        }
        });

        //刷新
 		mRefresh.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 // Refresh and a tap on the image both replace the captcha and captcha_key; the
                 // typed text and any error message are left as they are.
                 GetCaptcha();
         }
 		});

        //刷新
        mImageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 GetCaptcha();
         }
         });


        }


/**
 * Closes only while shown, so a later call after the dialog is gone does nothing.
 */
private void Dismiss() {
        if (this.isShowing()) {
        this.dismiss();
        }
        }

public void setOnMyClickListener(OnMyClickListener listener) {
        this.mListener = listener;
        }

/**
 * Receives the mode string after a successful send.
 */
public interface OnMyClickListener {
        void onMyClick(String code);
        }


// base64转换成bitmap
public static Bitmap base64ToBitmap(String base64Data) {
        // Decodes the base64 text to bytes and then to a Bitmap; BitmapFactory returns null when
        // the bytes do not form a supported image.
        byte[] bytes = Base64.decode(base64Data, Base64.NO_PADDING );
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }



}
