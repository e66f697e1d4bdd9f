/*
 * Shows a project's member list. initData reads the project id and title, then requests a
 * permission value. Only when that succeeds is the list loaded, sharing the same loading dialog,
 * and the add button is shown only if the value passes a second check. The list is reloaded on a
 * pull, on an OK search result and on each new intent. The adapter and the search screen both
 * receive the current permission value.
 */
package com.fenlenor.tjej.project.person_management;

import android.app.Activity;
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
import com.fenlenor.tjej.project.person_management.adapter.PersonManagementAdapter;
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

public class PersonManagementActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private String project_id;

    /**
     * Stays 0 until postUserAuth succeeds, so the adapter and the search screen see 0 if they are
     * used earlier.
     */
    private long authVal = 0;

    private TextView mTvSearch, mTvTitle;

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private RelativeLayout mRelativeNoData;
    private Button mButton;

    private PersonManagementAdapter mAdapter;

    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_management);

        initView();
        initData();
        initViewOperate();

        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                postProjectProjectListUser(null);
            }
        });
    }

    @Override
    public void initView() {
        //返回
        finishAct(findViewById(R.id.activity_person_management_finish));
        //搜索
        mTvSearch = findViewById(R.id.activity_person_management_search);
        //标题
        mTvTitle = findViewById(R.id.activity_person_management_title);
        //下拉刷新
        mSmartRefresh = findViewById(R.id.activity_person_management_smartRefresh);
        mSmartRefresh.setOnRefreshListener(PersonManagementActivity.this);
        //内容界面
        mRecycler = findViewById(R.id.activity_person_management_recycler);
        //没数据
        ImageView mImg = findViewById(R.id.no_data_layout_image);
        TextView mTv = findViewById(R.id.no_data_layout_tv);
        mTv.setText("暂无人员");
        mRelativeNoData = findViewById(R.id.activity_person_management_noData);
        //添加人员
        mButton = findViewById(R.id.activity_person_management_button);


        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new PersonManagementAdapter(act);
        // initView runs before initData, so project_id is still null and authVal 0 here. The
        // adapter gets real values with the first list response.
        mAdapter.upDataList(null, project_id, authVal);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the list for the project_id read in onCreate. The new intent's extras are not
        // read, so they cannot switch the project.
        postProjectProjectListUser(null);
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");

        String ProjectName = getIntent().getStringExtra("name");
        // Set in initData because mTvTitle is bound only in initView, which runs first.
        mTvTitle.setText(ProjectName);

        postUserAuth();
    }

    /**
     * On success the same dialog is handed on to the list request, so it stays up across both
     * calls. On error it is closed here and the list is never requested, which leaves the adapter
     * empty and the button in its layout state.
     */
    public void postUserAuth() {
        final Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        final UserAuthUtils userAuthUtils = new UserAuthUtils();
        userAuthUtils.postUserAuth("159", act);
        userAuthUtils.setOnListener(new UserAuthUtils.OnListener() {

            @Override
            public void onSuccessful(long data) {

                authVal = data;

                postProjectProjectListUser(mDialog);

                // The button shows only when CheckAuth passes "228" against the returned value.
                mButton.setVisibility(UserAuthUtils.CheckAuth("228", data) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code, String message) {
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show(message);
            }
        });
    }

    /**
     * The adapter contents are always replaced with the "items" array of "data". A parse error
     * gives an empty or partial list instead of keeping the old one, and zero rows show the
     * no-data layout. On a request error the old rows and the empty-state view stay as they were.
     */
    private void postProjectProjectListUser(Dialog mDialog) {
        // Reuse the caller's loading dialog when one is already shown
        final Dialog dialog = mDialog == null ? LoadingUtil.createLoadingDialog(act, "") : mDialog;

        ApiManager.getInstance().create(ApiService.class)
                .postProjectProjectListUser(project_id, "list")
                .enqueue(new MyCallback<ResponseBody>(act) {

                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String data) {
                        ArrayList<JSONObject> array = new ArrayList<>();

                        try {
                            JSONObject object = new JSONObject(data);
                            JSONObject JsonData = object.getJSONObject("data");
                            JSONArray JsonItems = Utils_Json.getJSONArrayVal(JsonData, "items");

                            for (int i = 0; i < JsonItems.length(); i++) {
                                array.add(JsonItems.getJSONObject(i));
                            }

                        } catch (JSONException e) {
                        }

                        mAdapter.upDataList(array, project_id, authVal);
                        mRelativeNoData.setVisibility(array.size() != 0 ? View.GONE : View.VISIBLE);
                        LoadingUtil.closeDialog(dialog);
                        finishRefresh();
                    }

                    @Override
                    public void onError(int code, String message, String data) {
                        ToastUtils.show(message);
                        LoadingUtil.closeDialog(dialog);
                        finishRefresh();
                    }
                });
    }

    @Override
    public void initViewOperate() {
        //搜索
        mTvSearch.setOnClickListener(view -> {

            // authVal is read at click time, so tapping before the permission call returns sends
            // 0.
            Postcard postcard = ARouter.getInstance()
                    .build("/saas/project/search")
                    .withString("encodeKey", "PersonManagement")
                    .withString("hint", "请输入人员名称")
                    .withString("content", "")
                    .withLong("authVal", authVal);

            resultLauncher.launch(Util.resultIntent(act, postcard));
        });
        //添加人员
        mButton.setOnClickListener(view -> {
            ARouter.getInstance()
                    .build("/saas/project/person/management/add")
                    .withString("project_id", project_id)
                    .navigation();
        });
    }

    private void finishRefresh() {
        //结束刷新
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postProjectProjectListUser(null);
    }
}
