/*
 * Shows the account-cancellation notice and carries out the cancellation. onCreate binds the
 * views, then initData configures the WebView and requests the notice page. The JSON "data" field
 * of the response is rendered as HTML, and the two text views get a prompt with a tappable notice
 * link and a fixed description. initViewOperate wires the buttons, and confirming in the dialog
 * calls onRemove. onRemove posts the stored enterprise id and, on success, closes the collected
 * activities and routes to login.
 */
package com.fenlenor.tjej.mine;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.fenlenor.tjej.utils.ActivityCollectorUtil;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.KvDataUtil;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Description：注销账号
 */
public class CancelLationActivity extends BaseActivity implements BaseInterface {
    RelativeLayout rela_cancellation_back;
    WebView web_cancellation;
    TextView tx_cancel_lation_one, tx_cancel_lation_two;
    LinearLayout lin_cancel_type_next, lin_cancel_type_back;
    /**
     * Read from KvDataUtil only when onRemove runs, so it holds the value stored at confirmation
     * time rather than at screen creation.
     */
    private String enterprise_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mine_cancle);
        // Order matters: initData and initViewOperate dereference the view fields assigned here
        // and would throw NullPointerException if run first.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_cancellation_back = (RelativeLayout) findViewById(R.id.rela_cancellation_back);
        web_cancellation = (WebView) findViewById(R.id.web_cancellation);
        tx_cancel_lation_one = (TextView) findViewById(R.id.tx_cancel_lation_one);
        tx_cancel_lation_two = (TextView) findViewById(R.id.tx_cancel_lation_two);
        lin_cancel_type_next = (LinearLayout) findViewById(R.id.lin_cancel_type_next);
        lin_cancel_type_back = (LinearLayout) findViewById(R.id.lin_cancel_type_back);
    }

    @Override
    public void initData() {
        WebSettings settings = web_cancellation.getSettings();  //获取设置对象
        settings.setJavaScriptEnabled(true);  //支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持自动打开窗口
        settings.setDomStorageEnabled(true);  //开启DOM存储功能
        settings.setAppCacheEnabled(true);  //设置cache缓存
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);  //设置加载倍高优先级
        settings.setUseWideViewPort(true); //支持viewport
        settings.setLoadWithOverviewMode(true); //网页自适应读取
        // Text zoom is a percentage of the default size, so 260 renders page text at 2.6 times
        // normal.
        settings.setTextZoom(260); //设置页面的字体缩放
        // LOAD_NO_CACHE makes the WebView skip its cache and load from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
        settings.setSupportZoom(true); //网页是否可以缩放
        settings.setBuiltInZoomControls(false); //不使用内置缩放控件
        // Called after the settings above, so they are already in place when the response loads
        // HTML into the WebView.
        onCancleWeb();
    }

    private void onCancleWeb() {
        // The server is asked for the page identified by the given title string, and onSuccessful
        // receives the response body as a String.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postAbout("注销账号");
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                // The title marks are part of this string, so the whole text including them
                // becomes the link.
                SpannableString spannableStringOne = new SpannableString("《示例应用账号注销须知》");
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Tapping the link routes to "/saas/privacy" with a title extra naming the
                        // notice.
                        ARouter.getInstance().build("/saas/privacy")
                                .withString("title", "注销须知")
                                .navigation();
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        // Calling super first keeps the default link styling, and only the color
                        // and underline are then overridden.
                        super.updateDrawState(paint);
                        paint.setColor(getResources().getColor(R.color.c3171F1)); //设置字体颜色
                        paint.setUnderlineText(false); //不显示下划线
                    }
                };
                // The span runs from 0 to length, so it covers the whole title;
                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the link.
                spannableStringOne.setSpan(clickableSpan, 0, spannableStringOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Appended in this order so the plain prompt comes first and the link ends the
                // sentence; append adds to any text the view already holds.
                tx_cancel_lation_one.append(new SpannableString("点击继续注销按钮，即代表您已阅读并同意"));
                tx_cancel_lation_one.append(spannableStringOne);
                // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan,
                // so the link would not respond.
                tx_cancel_lation_one.setMovementMethod(LinkMovementMethod.getInstance());
                tx_cancel_lation_two.setText("注销成功后，示例应用下相关业务将无法使用此账号(示例应用BIM-7D数字营建管理平台、示例应用APP、示例应用BIM Zero for Revit)");
                String html;
                try {
                    // The response is expected to be an object whose string "data" holds the page
                    // HTML; if parsing or the key lookup fails, the exception is printed and the
                    // WebView keeps no content.
                    JSONObject jsonObject = new JSONObject(response);
                    html = jsonObject.getString("data");
                    web_cancellation.loadData(html, "text/html", "UTF-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String json, String msg) {
            }
        });
    }

    @Override
    public void initViewOperate() {
        rela_cancellation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This button does not cancel the account directly; it only opens a confirmation dialog
        // that cannot be dismissed by cancelling.
        lin_cancel_type_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogUtil(act).builder().setGone().setTitle("确认注销此账号？").
                        setMsg("点击确认注销，你的帐号将被立即注销，同时账号中的数据会全部清空").
                        setCancelable(false).setNegativeButton("确认注销", R.color.sas_auxi_six, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the removal request; the toast on the next line shows right away,
                        // before the server has replied.
                        onRemove();
                        ToastUtils.show("确定退出");
                    }
                }).setPositiveButton("我再想想", R.color.sas_auxi_six, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing to reconsider closes this screen as well as the dialog.
                        finish();
                    }
                }).show();
            }
        });
        lin_cancel_type_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onRemove() {
        enterprise_id = KvDataUtil.GetEnterprise_id();
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).post_Remove(enterprise_id);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                // Closes the activities tracked by ActivityCollectorUtil, then routes to the login
                // screen.
                ActivityCollectorUtil.finishAll();
                ARouter.getInstance().build("/saas/login").navigation();
            }

            @Override
            public void onError(int code, String json, String msg) {
            }
        });
    }

}
