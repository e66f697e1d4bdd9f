/*
 * Lists a project's panoramas and opens the tapped one in the web screen. onCreate runs initView,
 * initData and initViewOperate in that order: the adapter built in initView must exist before
 * initData fills it and before initViewOperate hooks its clicks. The project_id field set in
 * initData is shared with the click handler, which sends it with the panorama's mid.
 * EngineeringAdapter is reused for the rows, with each panorama's mid held in the id slot.
 */
package com.fenlenor.tjej.project.panorama;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.engineering.EngineerBean;
import com.fenlenor.tjej.project.engineering.EngineeringAdapter;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 全景
 * The project's panoramas (postGetPanoList, rows of mid and name). A tap fetches the panorama
 * (postGetPanoStatus) and shows its viewer page ("url") on the web screen. The project comes from
 * the work table ("project_id", "name") or from a message's "params" JSON.
 */
public class PanoramaActivity extends BaseActivity implements BaseInterface {
    private String project_id;
    private TextView mTvTitle;
    private EngineeringAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panorama);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_panorama_finish));
        mTvTitle = findViewById(R.id.activity_panorama_title);
        RecyclerView mRecycler = findViewById(R.id.activity_panorama_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new EngineeringAdapter(act);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        String name = getIntent().getStringExtra("name");
        String mParams = getIntent().getStringExtra("params");
        if (mParams != null) {
            try {
                // The params value overrides the plain extra; if params is not valid JSON, the
                // catch leaves project_id as read from the extra, or null if that extra was
                // absent.
                project_id = Utils_Json.getStrVal(new JSONObject(mParams), "project_id");
            } catch (JSONException e) {
            }
        }
        // With no name extra, for example when only params were given, the title falls back to 全景.
        mTvTitle.setText(name == null ? "全景" : name);
        ApiManager.getInstance().create(ApiService.class).postGetPanoList(project_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                ArrayList<EngineerBean> list = new ArrayList<>();
                try {
                    // A JSON error ends the loop, but updataList runs after the catch, so the rows
                    // parsed before the failure are still shown.
                    JSONArray items = Utils_Json.getJSONArrayVal(new JSONObject(response).getJSONObject("data"), "items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // mid goes into the id slot, so the click listener's second argument is
                        // this panorama's mid.
                        list.add(new EngineerBean(Utils_Json.getStrVal(item, "mid"), Utils_Json.getStrVal(item, "name")));
                    }
                } catch (JSONException e) {
                }
                mAdapter.updataList(list);
            }

            @Override
            public void onError(int code, String msg, String data) {
                // On failure only the message is shown, and the list keeps its current rows.
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void initViewOperate() {
        // project_id is read when a row is tapped, so each request carries the value initData left
        // in the field.
        mAdapter.setOnItemClickListener((pos, mid) -> ApiManager.getInstance().create(ApiService.class)
                .postGetPanoStatus(mid, project_id).enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        try {
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            // Navigation happens only if the answer parses; a JSON error drops the
                            // tap with no message.
                            ARouter.getInstance().build("/saas/webview")
                                    .withString("url", Utils_Json.getStrVal(data, "url"))
                                    .withString("title", Utils_Json.getStrVal(data, "name"))
                                    .navigation();
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(int code, String msg, String data) {
                        ToastUtils.show(msg);
                    }
                }));
    }
}
