/*
 * Loads one survey's effective content and shows it as pages behind a horizontal title strip. The
 * answer of postSurveyProjectDetail fills three structures that share index i: the fragment list,
 * the title list and the static map from which each SurveyDetailFragment takes its tab.
 * handoffTitle keeps the strip and the pager in step; the pager ignores swipes, so tapping a title
 * is the only way to change page. currentPosition records the selected tab so that the next switch
 * can unmark it.
 */
package com.fenlenor.tjej.project.survey;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.fenlenor.tjej.project.builder.gantt.adapter.Construction_Adapter;
import com.fenlenor.tjej.project.builder.gantt.view.NoScrollViewPager;
import com.fenlenor.tjej.project.survey.adapter.SurveyNewTitleAdapter;
import com.fenlenor.tjej.project.survey.data.SurveyNewTitle;
import com.fenlenor.tjej.project.survey.fragment.SurveyDetailFragment;
import com.fenlenor.tjej.project.survey.view.CenterLayoutManager;
import com.fenlenor.tjej.utils.LoadingUtil;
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
 * 类描述：踏勘详情
 * The effective content of a survey (extra "id"), one SurveyDetailFragment page per tab under a
 * title strip; 修改记录 opens its change log and 编辑 opens it in the editor.
 */
public class SurveyDetailActivity extends BaseActivity implements BaseInterface {

    private TextView mTvTitle;
    private NoScrollViewPager mViewPager;
    private RecyclerView mRecyclerTitle;
    private Button mButtonRecord, mButtonEdit;

    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    /**
     * Titles in page order; state 1 means unselected and 2 selected, as handoffTitle sets them.
     */
    private ArrayList<SurveyNewTitle> mItems = new ArrayList<>();
    private SurveyNewTitleAdapter mAdapterTitle;
    private CenterLayoutManager centerLayoutManager;
    private int currentPosition = 0;
    /**
     * Each tab's JSON (with its "children" items), keyed by page index, the same index given to
     * each SurveyDetailFragment. Static, so onDestroy clears it when the screen closes; a screen
     * that is recreated (a rotation) keeps it for the pages the system restores.
     */
    public static Map<Integer, JSONObject> mapSurveyDetailData = new HashMap<>();
    private String survey_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_detail);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_survey_detail_finish));
        mTvTitle = findViewById(R.id.activity_survey_detail_title);
        mRecyclerTitle = findViewById(R.id.activity_survey_detail_title_recycler);
        mViewPager = findViewById(R.id.activity_survey_detail_viewPager);
        mButtonRecord = findViewById(R.id.activity_survey_detail_record);
        mButtonEdit = findViewById(R.id.activity_survey_detail_edit);

        centerLayoutManager = new CenterLayoutManager(act);
        centerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerTitle.setLayoutManager(centerLayoutManager);
        mAdapterTitle = new SurveyNewTitleAdapter(act, "详情");
        // The adapter receives this list while it is still empty; the list is filled in place
        // later and handed over again in handoffTitle.
        mAdapterTitle.upDataList(mItems);
        mRecyclerTitle.setAdapter(mAdapterTitle);
    }

    @Override
    public void initData() {
        survey_id = getIntent().getStringExtra("id");
        mTvTitle.setText(R.string.survey_detail_title);

        /* 获取踏勘详情 */
        postSurveyProjectDetail();
    }

    private void postSurveyProjectDetail() {
        // Both callbacks close this dialog, so it ends on success and on failure alike.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        HashMap<String, Object> mMap = new HashMap<>();
        //返回踏勘填报内容信息
        mMap.put("need_effective_data", "1");
        ApiService mApiService = ApiManager.getInstance().create(ApiService.class);
        mApiService.postSurveyProjectDetail(survey_id, mMap).enqueue(new MyCallback<ResponseBody>(act) {

            @Override
            public void onSuccessful(Call<ResponseBody> call, String msg) {
                // The map is cleared so that no tab from an earlier answer survives under a stale
                // index. fragmentList and mItems are not cleared, and initData is the only caller
                // of this method.
                mapSurveyDetailData.clear();
                try {
                    // A JSON error ends the loop, but the pages added before it are still set up
                    // below.
                    JSONObject jsonObject = new JSONObject(msg).getJSONObject("data");
                    JSONArray items = Utils_Json.getJSONArrayVal(jsonObject, "items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // Page, title and map entry share index i.
                        mapSurveyDetailData.put(i, item);
                        fragmentList.add(new SurveyDetailFragment(i));
                        mItems.add(new SurveyNewTitle(Utils_Json.getStrVal(item, "name"), 1));
                    }
                } catch (JSONException e) {
                }

                mViewPager.setAdapter(new Construction_Adapter(getSupportFragmentManager(), fragmentList));
                // A limit equal to the page count keeps every page alive once it is created, so
                // switching tabs does not rebuild pages.
                mViewPager.setOffscreenPageLimit(fragmentList.size());
                // handoffTitle would call get on an empty list, so it is skipped when there are no
                // tabs. With tabs, handoffTitle(0) sets item 0 to 1 and then to 2, which leaves
                // the first tab selected.
                if (!mItems.isEmpty()) handoffTitle(0);
                LoadingUtil.closeDialog(mDialog);
            }

            @Override
            public void onError(int exceptionCode, String typeStatus, String msg) {
                ToastUtils.show(typeStatus);
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }

    @Override
    public void initViewOperate() {
        mAdapterTitle.setOnItemClickListener(this::handoffTitle);

        mButtonRecord.setOnClickListener(v -> ARouter.getInstance().build("/saas/project/survey/detail/modify_record")
                .withString("id", survey_id).navigation());

        // The editor opens this screen again after a submit, so this one closes.
        mButtonEdit.setOnClickListener(v -> {
            ARouter.getInstance().build("/saas/project/survey/new")
                    .withString("survey_id", survey_id)
                    .withBoolean("isEdit", true)
                    .withBoolean("need_effective_data", true).navigation();
            finish();
        });
    }

    /*  当前选中与未选中的刷新 */
    private void handoffTitle(int i) {
        // Example: on tab 0, tapping title 2 sets item 0 to 1 and item 2 to 2, hands the list back
        // to the adapter, scrolls the strip to title 2, shows page 2 and stores 2. Tapping the tab
        // that is already selected sets it to 1 and then back to 2.
        mItems.get(currentPosition).setState(1);
        mItems.get(i).setState(2);
        mAdapterTitle.upDataList(mItems);
        centerLayoutManager.smoothScrollToPosition(mRecyclerTitle, new RecyclerView.State(), i);
        mViewPager.setCurrentItem(i);
        // The update comes last because the first line of this method needs the previous value.
        currentPosition = i;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) mapSurveyDetailData.clear();
    }
}
