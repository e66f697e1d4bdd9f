/*
 * Lets the user pick one survey form for a project and creates a survey from it. On start it posts
 * the project id extra to the form list endpoint and shows each element of the response's data
 * array as an unselected type-1 row, plus a trailing type-0 row when any exist. The confirm button
 * sends the first selected row's id together with the project id. The response's data becomes the
 * new survey id, the new-survey screen opens with it, and this screen closes.
 */
package com.fenlenor.tjej.project.survey;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.fenlenor.tjej.project.survey.adapter.SurveyNewSelectTypeAdapter;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 踏勘选择类型
 * */
public class SurveyNewSelectTypeActivity extends BaseActivity implements BaseInterface {

    private RecyclerView                    mRecycler;
    private RelativeLayout                  mRelativeNoData;
    private Button                          mButton;

    private SurveyNewSelectTypeAdapter      mAdapter;
    /**
     * The confirm button reads the selection from these items through isSelected.
     */
    private ArrayList<SurveyNewSelectTypeAdapter.SurveySelectTypeData> mItems    = new ArrayList<>();
    /**
     * Read once in initData; both requests send it, so it must be set before the first load.
     */
    private String  project_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_new_select_type);

        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_survey_new_select_type_finish);
        finishAct(mFinish);

        mRecycler       = findViewById(R.id.activity_survey_new_select_type_recycler);
        mRelativeNoData = findViewById(R.id.activity_survey_new_select_type_noData);
        mButton         = findViewById(R.id.activity_survey_new_select_type_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));

        mAdapter        = new SurveyNewSelectTypeAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        postSurveyProjectCanset();
    }

    private void postSurveyProjectCanset() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance()
                .create(ApiService.class)
                .postSurveyProjectCanset(project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        mItems  = new ArrayList<>();
                        try {
                            JSONObject  rootObject  = new JSONObject(response);
                            // getJSONArray throws when data is missing or is not an array, which
                            // leaves the list empty and shows the no-data view.
                            JSONArray   dataArray   = rootObject.getJSONArray("data");

                            for (int i = 0; i < dataArray.length(); i++) {
                                mItems.add(new SurveyNewSelectTypeAdapter.SurveySelectTypeData(1, dataArray.getJSONObject(i), false));
                            }

                        } catch (JSONException ignored) {}

                        if (mItems.isEmpty()) {
                            mRelativeNoData.setVisibility(View.VISIBLE);
                        } else {
                            mRelativeNoData.setVisibility(View.GONE);
                            // The trailing type-0 item is added unselected, and only when at least
                            // one form row exists.
                            mItems.add(new SurveyNewSelectTypeAdapter.SurveySelectTypeData(0, new JSONObject(), false));
                        }

                        mAdapter.upDataList(mItems);
                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String msg, String loginOut) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }

    @Override
    public void initViewOperate() {
        mButton.setOnClickListener(view -> {
            // Scans in order and submits only the first selected row, so a tap sends at most one
            // request; with no selection a toast asks the user to choose a type.
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).isSelected()) {
                    postSurveyProjectConfirmform(Utils_Json.getStrVal(mItems.get(i).getJsonObject(), "id"));
                    return;
                }
            }
            ToastUtils.show("请选择踏勘类型");
        });
    }

    private void postSurveyProjectConfirmform(String formId) {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        ApiManager.getInstance()
                .create(ApiService.class)
                .postSurveyProjectConfirmform(project_id, formId)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        // If the body cannot be parsed, survey_id stays empty and the navigation
                        // still happens.
                        String survey_id = "";
                        try {
                            JSONObject rootObject = new JSONObject(response);
                            survey_id = Utils_Json.getStrVal(rootObject, "data");
                        } catch (JSONException ignored) {}
                        // Sets need_effective_data, while the list screen's path for a pending
                        // record sets showDelete and name instead.
                        ARouter.getInstance().build("/saas/project/survey/new").withString("survey_id", survey_id).withBoolean("need_effective_data", true).navigation();
                        // finish() removes the selection screen, so going back from the new survey
                        // skips it.
                        finish();
                        LoadingUtil.closeDialog(mDialog);
                    }

                    @Override
                    public void onError(int code, String msg, String loginOut) {
                        ToastUtils.show(msg);
                        LoadingUtil.closeDialog(mDialog);
                    }
                });
    }
}
