package com.fenlenor.tjej.webview;

import com.fenlenor.tjej.utils.Utils_Json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页
 * Like CommonWebActivity, but the page may also come from a message's "params" JSON ("url",
 * "title"), and a given "title" replaces the page title.
 */
public class WebActivity extends CommonWebActivity {
    private String title;

    @Override
    public void initData() {
        String url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        String mParams = getIntent().getStringExtra("params");
        if (mParams != null) {
            try {
                JSONObject json = new JSONObject(mParams);
                url = Utils_Json.getStrVal(json, "url");
                title = Utils_Json.getStrVal(json, "title");
            } catch (JSONException e) {
            }
        }
        if (title != null && !title.equals("")) mTvTitle.setText(title);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onPageTitle(String pageTitle) {
        if (title == null || title.equals("")) super.onPageTitle(pageTitle);
    }
}
