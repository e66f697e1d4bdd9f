/*
 * Lists the change log of a survey, chosen by the id extra, with an optional text search and a
 * toggle for the show_reason flag. Each load sends show_reason, the id and a parameter map that
 * carries "search" only when a term is set, then builds rows from data.items in the response. An
 * entry whose field_value_type maps to detail type 4 becomes a type-2 row; every other entry
 * becomes a type-1 row. The search term comes back from a separate search screen. A new term, a
 * filter toggle or a pull-down each triggers a fresh load.
 */
package com.fenlenor.tjej.project.survey;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.survey.adapter.SurveyModifyRecordAdapter;
import com.fenlenor.tjej.project.survey.data.SurveyModifyData;
import com.fenlenor.tjej.project.survey.data.SurveyUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SurveyModifyRecordActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private SmartRefreshLayout          mSmartRefresh;
    private LinearLayout                mFilterLinear;
    private ImageView                   mFilterImage;
    private TextView                    mFilterTv, mTvSearch;
    private RelativeLayout              mRelativeNoData;
    private RecyclerView                mRecycler;

    private SurveyModifyRecordAdapter   mAdapter;
    /**
     * Replaced by a new list on each successful load.
     */
    private ArrayList<SurveyModifyData> mItems  = new ArrayList<>();
    private ActivityResultLauncher<Intent> registerSearchResult;

    /**
     * Starts empty, so the first load sends no search parameter.
     */
    private String mSearch      = "";
    /**
     * Holds "0" or "1"; each filter tap flips it and swaps the check icon to match.
     */
    private String show_reason  = "0";

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_modify_record);

        initView();
        initData();
        initViewOperate();
        // Registered after initViewOperate; this still works because the launcher is only used
        // from a click, and no click can arrive before onCreate returns.
        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent   = result.getData();
                // The returned content replaces the term as it is, so an empty string clears the
                // search on the next load.
                mSearch         = intent.getStringExtra("content");
                mTvSearch.setText(mSearch);
                postSurveyLogGetList();
            }
        });
    }

    @Override
    public void initView() {
        ImageView mCancel   = findViewById(R.id.activity_survey_modify_record_finish);
        finishAct(mCancel);

        mTvSearch           = findViewById(R.id.activity_survey_modify_record_search);
        mFilterLinear       = findViewById(R.id.activity_survey_modify_record_filter);
        mFilterImage        = findViewById(R.id.activity_survey_modify_record_filter_image);
        mFilterTv           = findViewById(R.id.activity_survey_modify_record_filter_tv);
        mSmartRefresh       = findViewById(R.id.activity_survey_modify_record_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler           = findViewById(R.id.activity_survey_modify_record_recycler);
        mRelativeNoData     = findViewById(R.id.activity_survey_modify_record_noData);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter            = new SurveyModifyRecordAdapter(act);
        mAdapter.upDataList(null);

        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");

        postSurveyLogGetList();
    }

    private void postSurveyLogGetList() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        HashMap<String, Object> map = new HashMap<>();
        // An empty term leaves the key out of the map instead of sending an empty value.
        if (!mSearch.isEmpty()) {
            map.put("search", mSearch);
        }

        ApiManager.getInstance()
                .create(ApiService.class)
                .postSurveyLogGetList(show_reason, id, map)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        mItems = new ArrayList<>();
                        try {
                            JSONObject rootObject = new JSONObject(response);
                            // getJSONObject throws when data is missing or is not an object, which
                            // ends parsing with an empty list and shows the no-data view.
                            JSONObject data = rootObject.getJSONObject("data");
                            JSONArray itemsArray = Utils_Json.getJSONArrayVal(data, "items");

                            for (int i = 0; i < itemsArray.length(); i++) {
                                int itemType = SurveyUtil.getDetailType(Utils_Json.getStrVal(itemsArray.getJSONObject(i), "field_value_type"));
                                // For example, an item that SurveyUtil maps to 4 is added as type
                                // 2, while one mapped to 1 is added as type 1.
                                mItems.add(new SurveyModifyData(itemType == 4?2:1, itemsArray.getJSONObject(i)));
                            }
                        } catch (JSONException ignored) {}

                        if (mItems.isEmpty()) {
                            mRelativeNoData.setVisibility(View.VISIBLE);
                        } else {
                            mRelativeNoData.setVisibility(View.GONE);
                            // The trailing type-0 item is added only when real rows exist, so an
                            // empty result shows only the no-data view.
                            mItems.add(new SurveyModifyData(0, new JSONObject()));
                        }
                        mAdapter.upDataList(mItems);

                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }

                    @Override
                    public void onError(int code, String msg, String loginOut) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }
                });
    }

    @Override
    public void initViewOperate() {
        mTvSearch.setOnClickListener(view -> {
            // The current search text is sent as content, along with a fixed encodeKey and hint.
            Postcard postcard = ARouter.getInstance().build("/saas/project/search")
                    .withString("encodeKey", "SurveyModifyRecordItem")
                    .withString("hint", "请搜索内容")
                    .withString("content", mTvSearch.getText().toString().trim());
            registerSearchResult.launch(Util.resultIntent(act, postcard));
        });

        mFilterLinear.setOnClickListener(view -> {
            if (show_reason.equals("0")) {
                show_reason = "1";
                mFilterImage.setImageResource(R.mipmap.select_on_image);
            } else {
                show_reason = "0";
                mFilterImage.setImageResource(R.mipmap.select_off_image);
            }
            // Reloads at once with the new flag and the current search term.
            postSurveyLogGetList();
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postSurveyLogGetList();
    }

    /**
     * Loads also start from onCreate and the search result without a pull, so the header is
     * finished only while it is refreshing.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
