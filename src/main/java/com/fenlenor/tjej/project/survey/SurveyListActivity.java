/*
 * Shows the survey records of one project, whose id and name arrive as intent extras, in a
 * pull-to-refresh list. Each load posts the project id to the survey list endpoint, turns every
 * element of the response's data array into a type-1 row and shows or hides a no-data view. A
 * separate authority check decides whether the create button is visible. Tapping that button first
 * asks the server which survey forms the project can use, and opens the type selection screen only
 * if there is at least one. The list reloads on creation, on pull-down, on a new intent and when
 * the activity restarts after another screen closes.
 */
package com.fenlenor.tjej.project.survey;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.fenlenor.tjej.project.survey.adapter.SurveyListAdapter;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.UserAuthUtils;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 踏勘记录列表
 * */
public class SurveyListActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private SmartRefreshLayout      mSmartRefresh;
    private RelativeLayout          mRelativeNoData;
    private RecyclerView            mRecycler;
    private Button                  mButton;
    private TextView                mTvTitle;

    private SurveyListAdapter       mAdapter;
    /**
     * Replaced by a new list on every successful load rather than cleared, so the adapter gets a
     * fresh list each time.
     */
    private ArrayList<SurveyListAdapter.SurveyData>     mItems = new ArrayList<>();
    /**
     * Opens the detail and edit screens; it is registered in onCreate, before the activity starts,
     * which registerForActivityResult requires.
     */
    private ActivityResultLauncher<Intent> registerResult;

    private String project_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_list);

        // initView must run first because initData writes into mTvTitle and the load callbacks
        // touch the views it finds.
        initView();
        initData();
        initViewOperate();
        initResult();
    }

    private void initResult() {
        // The result is not read here; the reload happens in onRestart when the launched screen
        // closes and this one comes back.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

        });
    }

    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_survey_list_finish);
        finishAct(mFinish);

        mTvTitle            = findViewById(R.id.activity_survey_list_title);
        mSmartRefresh       = findViewById(R.id.activity_survey_list_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRelativeNoData     = findViewById(R.id.activity_survey_list_noData);
        mRecycler           = findViewById(R.id.activity_survey_list_recycler);
        mButton             = findViewById(R.id.activity_survey_list_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter            = new SurveyListAdapter(act);
        mAdapter.upDataList(null);

        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the detail, edit or selection screens restarts this activity, so the list
        // is fetched again; the authority check is not repeated here.
        postSurveyProjectList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent extras are not read again, so project_id and the title keep their values from
        // the first launch.
        postSurveyProjectList();
        postUserAuth();
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        String name = getIntent().getStringExtra("name");

        mTvTitle.setText(name);

        postSurveyProjectList();
        postUserAuth();
    }

    /**
     * Requests the user's authority value with code "271", then shows the create button only when
     * CheckAuth passes "273" against it; on error the message is toasted and the button keeps its
     * current visibility.
     */
    private void postUserAuth() {
        UserAuthUtils utils = new UserAuthUtils();
        utils.postUserAuth("271", act);
        utils.setOnListener(new UserAuthUtils.OnListener() {
            @Override
            public void onSuccessful(long auth) {
                boolean result = UserAuthUtils.CheckAuth("273", auth);
                mButton.setVisibility(result?View.VISIBLE:View.GONE);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    private void postSurveyProjectList() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        ApiManager.getInstance()
                .create(ApiService.class)
                .postSurveyProjectList(project_id, "1")
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        // A JSONException stops the loop and keeps the rows parsed before it; a
                        // body that cannot be parsed at all gives an empty list and the no-data
                        // view.
                        mItems = new ArrayList<>();
                        try {
                            JSONObject  rootObject      = new JSONObject(response);
                            JSONArray   dataArray       = Utils_Json.getJSONArrayVal(rootObject, "data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                mItems.add(new SurveyListAdapter.SurveyData(1, dataArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {}

                        if (mItems.isEmpty()) {
                            mRelativeNoData.setVisibility(View.VISIBLE);
                        } else {
                            mRelativeNoData.setVisibility(View.GONE);
                            // The trailing type-0 item is added only when real rows exist, so an
                            // empty result shows just the no-data view.
                            mItems.add(new SurveyListAdapter.SurveyData(0, new JSONObject()));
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
        // A "已生效" record opens the detail route with its id; a "待提交" record opens the new-survey
        // route with the id as survey_id, its name and showDelete; a tap on any other status does
        // nothing.
        mAdapter.setOnItemClickListener((id, status, name) -> {
            if (status.equals("已生效")) {
                Postcard postcard   = ARouter.getInstance().build("/saas/project/survey/detail").withString("id", id);
                registerResult.launch(Util.resultIntent(act, postcard));
            } else if (status.equals("待提交")) {
                Postcard postcard   = ARouter.getInstance().build("/saas/project/survey/new").withString("survey_id", id).withString("name", name).withBoolean("showDelete", true);
                registerResult.launch(Util.resultIntent(act, postcard));
            }
        });

        mButton.setOnClickListener(view -> postSurveyProjectCanset());
    }

    /**
     * Calls the same form list endpoint as the selection screen, but only checks whether the list
     * is empty; the selection screen fetches the list again itself.
     */
    private void postSurveyProjectCanset() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance()
                .create(ApiService.class)
                .postSurveyProjectCanset(project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        LoadingUtil.closeDialog(mDialog);
                        JSONObject rootObject = null;
                        try {
                            rootObject = new JSONObject(response);
                        } catch (JSONException ignored) {}
                        JSONArray data = Utils_Json.getJSONArrayVal(rootObject, "data");

                        if (data.length() == 0) {
                            ToastUtils.show("暂无可用踏勘版本");
                        } else {
                            // Opened with navigation() rather than the launcher, so the return is
                            // handled by onRestart.
                            ARouter.getInstance().build("/saas/project/survey/list/select/type").withString("project_id", project_id).navigation();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, String loginOut) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }

    /**
     * Loads also start from onCreate, onRestart and onNewIntent without a pull, so the header is
     * finished only while it is actually refreshing.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postSurveyProjectList();
        postUserAuth();
    }
}
