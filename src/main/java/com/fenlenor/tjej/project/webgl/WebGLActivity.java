package com.fenlenor.tjej.project.webgl;

import com.fenlenor.tjej.utils.Utils_Json;
import com.fenlenor.tjej.webview.CommonWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目模型
 * The project's 3D model, shown by the web front end's model viewer. The project comes from the
 * work table ("project_id", "name") or from a message's "params" JSON.
 */
public class WebGLActivity extends CommonWebActivity {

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
        mTvTitle.setText(name == null ? "项目模型" : name);
        mWebView.loadUrl(WEB_HOST + "#/AppModel?project_id=" + project_id);
    }

    @Override
    protected void onPageTitle(String title) {
        // The screen keeps its own title.
    }
}
