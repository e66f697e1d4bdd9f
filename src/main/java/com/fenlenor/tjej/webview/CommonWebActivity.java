package com.fenlenor.tjej.webview;

import android.os.Bundle;
import android.widget.TextView;

import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;

/**
 * 通用网页
 * Shows the page under the "url" extra, titled with the page's own title. Back steps back through
 * the visited pages before it closes the screen.
 */
public class CommonWebActivity extends BaseActivity implements BaseInterface {
    /**
     * Host of the web front end, the same one the disclosure editor loads.
     */
    public static final String WEB_HOST = "https://saas.app.example/";

    protected TextView mTvTitle;
    protected ProgressWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.activity_common_web_title);
        mWebView = findViewById(R.id.activity_common_web_webview);
        mWebView.getSettings().setDomStorageEnabled(true);
        // ProgressWebView reports every page title, so a listener must be set before loading.
        mWebView.setTitleText(this::onPageTitle);
    }

    @Override
    public void initData() {
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initViewOperate() {
        findViewById(R.id.activity_common_web_finish).setOnClickListener(v -> onBackPressed());
    }

    protected void onPageTitle(String title) {
        mTvTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
