/*
 * Shows the construction items that can be started ahead of schedule for one project and date,
 * lets the user pick some, and returns the picked items to the caller. onCreate builds the views,
 * reads the intent extras and fires the first request, then wires the clicks and registers the
 * search-result launcher. Each request rebuilds the shared AheadItems list from the server
 * response, keeps only names that match the current keyword, and hands the list to the adapter. A
 * search result sets a new keyword and repeats the request, and items chosen before it stay chosen
 * if they come back. The confirm button returns the raw JSON of every chosen item as the "ahead"
 * extra.
 */
package com.fenlenor.tjej.project.builder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.builder.adapter.AheadBuilderItemAdapter;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as a picker: the caller reads the "ahead" extra when this screen finishes with RESULT_OK.
 */
public class AheadBuilderItemActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;  //返回
    private ImageView mSearch;  //搜索

    private RecyclerView mRecycler; //提前施工项list集合
    private Button mButton; //确定按钮
    private TextView mTvTitle; //标题
    private TextView mTvSearch; //搜索内容

    private AheadBuilderItemAdapter mAdapter; //提前施工项list适配器

    private String project_id;
    private String exclude_gantt_id;

    /**
     * Shared by the request callback, which rebuilds it, and by the confirm button, which reads
     * each item's select flag.
     */
    private ArrayList<AheadItem> AheadItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ahead_builder_item);

        initView();
        initData();
        initViewOperate();

        // AndroidX requires this registration before the activity reaches STARTED, so it stays in
        // onCreate; the click listeners only read the field when tapped.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                // The returned text becomes the filter for every later request, and the title and
                // search icon give way to the text view that shows it.
                keyword = result.getData().getStringExtra("content");
                mTvSearch.setText(keyword);
                mSearch.setVisibility(View.GONE);
                mTvTitle.setVisibility(View.GONE);
                mTvSearch.setVisibility(View.VISIBLE);
                postDailyConstructionGetAheadGantts();
            }
        });
    }

    ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_ahead_builder_item_finish);
        mSearch = findViewById(R.id.activity_ahead_builder_item_search);

        mRecycler = findViewById(R.id.activity_ahead_builder_item_recyclerview);
        mButton = findViewById(R.id.activity_ahead_builder_item_button);
        mTvTitle = findViewById(R.id.activity_ahead_builder_item_title);
        mTvSearch = findViewById(R.id.activity_ahead_builder_item_search_tv);

        finishAct(mFinish);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new AheadBuilderItemAdapter(act);
        // Starts the list empty so it has an adapter before the first response arrives.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * An empty keyword matches every name, because any string contains "", so the first load shows
     * all items.
     */
    private String keyword = "";
    private String date = "";

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        exclude_gantt_id = getIntent().getStringExtra("exclude_gantt_id");  //需排除的施工项id
        date = getIntent().getStringExtra("date"); //日期


        postDailyConstructionGetAheadGantts();
    }

    /**
     * Shows a loading dialog, posts the project id with date and optional exclusion parameters,
     * then rebuilds AheadItems from data.items; the dialog is closed on both success and error.
     */
    private void postDailyConstructionGetAheadGantts() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        Map<String, String> map = new HashMap<>();
        // The exclusion parameter is sent only when it is non-empty; date is always sent.
        if (!exclude_gantt_id.equals("")) {
            map.put("exclude_gantt_id", exclude_gantt_id);
        }
        map.put("date", date);


        ApiManager.getInstance().create(ApiService.class).postDailyConstructionGetAheadGantts(project_id, map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        // Collects the ids chosen before the reload so the choice survives a new
                        // search; ids that the new keyword filters out are dropped from the
                        // choice.
                        ArrayList<String> resid = new ArrayList<>();
                        for (int i = 0; i < AheadItems.size(); i++) {
                            if (AheadItems.get(i).isSelect()) {
                                resid.add(AheadItems.get(i).getGantt_id());
                            }
                        }

                        AheadItems.clear();
                        try {
                            // If parsing throws part way, the items already added are kept and
                            // still shown, and the dialog is still closed.
                            JSONArray array = new JSONObject(response).getJSONObject("data").getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                String gantt_id = Utils_Json.getStrVal(object, "gantt_id");
                                String full_name = Utils_Json.getStrVal(object, "full_name");
                                String planed_start = Utils_Json.getStrVal(object, "planed_start");
                                String planed_end = Utils_Json.getStrVal(object, "planed_end");

                                // Example: if item "g1" was ticked and the next response again
                                // holds "g1" with a matching name, the new entry starts ticked.
                                Boolean zj = resid.contains(gantt_id);

                                // The match works both ways: keyword "wall" keeps "brick wall",
                                // and keyword "brick wall work" also keeps "brick wall".
                                if (full_name.contains(keyword) || keyword.contains(full_name)) {
                                    AheadItems.add(new AheadItem(zj, gantt_id, full_name, planed_start, planed_end, object));
                                }
                            }
                        } catch (JSONException ignored) {
                        }

                        // Passes the same list that the confirm button later scans.
                        mAdapter.upDataList(AheadItems);
                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String err, String response) {
                        ToastUtils.show(err);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }


    @Override
    public void initViewOperate() {
        // Both the icon and the search text open the same search screen, prefilled with the
        // current keyword; its result comes back through resultLauncher.
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard postcard = ARouter.getInstance().build("/saas/project/search")
                        .withString("encodeKey", "AheadBuilderItem")
                        .withString("hint", "请输入施工项名称")
                        .withString("content", keyword);
                resultLauncher.launch(Util.resultIntent(act, postcard));
            }
        });

        mTvSearch.setOnClickListener(v -> {
            Postcard postcard = ARouter.getInstance().build("/saas/project/search")
                    .withString("encodeKey", "AheadBuilderItem")
                    .withString("hint", "请输入施工项名称")
                    .withString("content", keyword);
            resultLauncher.launch(Util.resultIntent(act, postcard));
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers the stored JSON of every item whose select flag is set; with none chosen
                // the screen stays open and shows a prompt.
                ArrayList<JSONObject> resid = new ArrayList<>();
                for (int i = 0; i < AheadItems.size(); i++) {
                    if (AheadItems.get(i).isSelect()) {
                        resid.add(AheadItems.get(i).getJsonObject());
                    }
                }
                if (resid.size() == 0) {
                    ToastUtils.show("请选择提前施工项");
                } else {
                    Intent intent = new Intent();
                    // ArrayList.toString joins each JSONObject's text inside brackets with ", ",
                    // so the extra reads as JSON array text.
                    intent.putExtra("ahead", resid.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * One selectable row: the displayed fields plus the raw server object that is returned when it
     * is chosen.
     */
    public class AheadItem {
        boolean select;
        String gantt_id;
        String full_name;
        String planed_start;
        String planed_end;
        JSONObject jsonObject;

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public String getGantt_id() {
            return gantt_id;
        }

        public void setGantt_id(String gantt_id) {
            this.gantt_id = gantt_id;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public String getPlaned_start() {
            return planed_start;
        }

        public void setPlaned_start(String planed_start) {
            this.planed_start = planed_start;
        }

        public String getPlaned_end() {
            return planed_end;
        }

        public void setPlaned_end(String planed_end) {
            this.planed_end = planed_end;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public AheadItem(boolean select, String gantt_id, String full_name, String planed_start, String planed_end, JSONObject jsonObject) {
            this.select = select;
            this.gantt_id = gantt_id;
            this.full_name = full_name;
            this.planed_start = planed_start;
            this.planed_end = planed_end;
            this.jsonObject = jsonObject;
        }
    }
}
