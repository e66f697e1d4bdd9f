package com.fenlenor.tjej.project.panorama;

import com.fenlenor.tjej.utils.Utils_Json;
import com.fenlenor.tjej.webview.CommonWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全景
 * The project's panoramas, shown by the web front end's panorama viewer. The project comes from
 * the work table ("project_id", "name") or from a message's "params" JSON.
 */
public class PanoramaActivity extends CommonWebActivity {

    @Override
    public void initData() {
        String project_id = getIntent().getStringExtra("project_id");
        String name = getIntent().getStringExtra("name");
        String mParams = getIntent().getStringExtra("params");
        if (mParams != null) {
            try {
                project_id = Utils_Json.getStrVal(new JSONObject(mParams), "project_id");
            } catch (JSONException e) {
            }
        }
        mTvTitle.setText(name == null ? "全景" : name);
        mWebView.loadUrl(WEB_HOST + "#/AppPanorama?project_id=" + project_id);
    }

    @Override
    protected void onPageTitle(String title) {
        // The screen keeps its own title.
    }
}
