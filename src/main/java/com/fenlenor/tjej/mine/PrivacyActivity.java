/*
 * Shows a server-supplied HTML page. The title from the Intent labels the header and is also sent
 * with postAbout, and the reply's data field is loaded into a WebView. initView must run before
 * initData, because initData writes to the header view and the request callback writes to the
 * WebView.
 */
package com.fenlenor.tjej.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.hjq.toast.ToastUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PrivacyActivity extends BaseActivity implements BaseInterface {

    private RelativeLayout rela_privacy_back;
    private TextView tx_privacy;
    private WebView web_privacy;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy);

        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        rela_privacy_back = (RelativeLayout) findViewById(R.id.rela_privacy_back);
        tx_privacy = (TextView) findViewById(R.id.tx_privacy);

        web_privacy = (WebView) findViewById(R.id.web_privacy);
        WebSettings webSettings = web_privacy.getSettings();

        // JavaScript, pages opening windows, and DOM storage are allowed for the loaded HTML.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A wide viewport with overview mode starts the page zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Text zoom is a percentage, so 200 renders text at twice its normal size.
        webSettings.setTextZoom(200);

        // Resources are fetched without using the cache, so each visit shows the current server
        // content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
    }

    @Override
    public void initData() {
        // One string both labels the screen and selects which content the server returns.
        title = getIntent().getStringExtra("title");
        tx_privacy.setText(title);
        onPrivacy();

    }

    @Override
    public void initViewOperate() {
        rela_privacy_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void onPrivacy() {
        ApiManager
                .getInstance().create(ApiService.class)
                .postAbout(title)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String result) {
                        try {
                            JSONObject js = new JSONObject(result);
                            // The HTML body is in the "data" field. If the key is missing or the
                            // body is not JSON, the exception is logged and the user is told the
                            // content could not be loaded.
                            String data = js.getString("data");
                            // The HTML is loaded as a string with no base URL, decoded as UTF-8.
                            web_privacy.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show("数据解析失败");
                        }
                    }

                    // Errors are shown to the user; the screen shows only its header.
                    @Override
                    public void onError(int errorCode, String errorMsg, String url) {
                        ToastUtils.show(errorMsg);
                    }
                });
    }

}
