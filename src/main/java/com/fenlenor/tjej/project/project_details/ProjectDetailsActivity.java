/*
 * Loads one project's details from the server and shows them as an ordered list of typed TextBean
 * rows in a RecyclerView, and pull-to-refresh re-runs the same request. The project id comes
 * either from a JSON "params" extra or from plain "project_id" and "name" extras. initView must
 * run before initData, because initData writes the title and starts the request whose result fills
 * the adapter. postProjectDetail rebuilds the whole row list on each success; on both success and
 * error it closes its loading dialog and ends any running refresh.
 */
package com.fenlenor.tjej.project.project_details;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.fenlenor.tjej.project.adapter.TextBean;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Utils_Json;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ProjectDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    /**
     * A non-null params marks a launch that supplied a JSON extra; it selects a fixed title and
     * makes errors show the no-data view.
     */
    private String params, project_id;
    private TextView mTvTitle;
    private RecyclerView mRecycler;
    private TextViewAdapter mAdapter;
    /**
     * Replaced by a new list on every successful load, so a refresh never appends to old rows.
     */
    private ArrayList<TextBean> items;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mLinearNodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        ImageView mIvFinish = (ImageView) findViewById(R.id.activity_project_details_finish);
        finishAct(mIvFinish);
        mLinearNodata = (LinearLayout) findViewById(R.id.activity_project_details_nodata);
        mTvTitle = (TextView) findViewById(R.id.activity_project_details_title);
        mRecycler = (RecyclerView) findViewById(R.id.activity_project_details_recycler);
        mSmartRefresh = (SmartRefreshLayout) findViewById(R.id.activity_project_details_smartRefresh);
        // A pull gesture calls onRefresh, which repeats postProjectDetail with the same
        // project_id.
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new TextViewAdapter(act);
        // The adapter starts with no data, so the list is blank until the first response arrives.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        params = getIntent().getStringExtra("params");
        String mTitle;
        // Without params, both id and title come from plain extras; with params, the id is read
        // from the JSON and the title is fixed.
        if (params == null) {
            project_id = getIntent().getStringExtra("project_id");
            mTitle = getIntent().getStringExtra("name");
        } else {
            // If params is not valid JSON, project_id stays unset and the request is still sent
            // with it.
            try {
                JSONObject params_json = new JSONObject(params);
                project_id = Utils_Json.getStrVal(params_json,"project_id");
            } catch (JSONException e) {
            }
            // Fixed title "项目信息" (project information) for launches that used params.
            mTitle = "项目信息";
        }
        mTvTitle.setText(mTitle);
        postProjectDetail();
    }

    @Override
    public void initViewOperate() {

    }

    private void postProjectDetail() {
        // Each call, including each refresh, creates its own loading dialog, which both callbacks
        // close.
        final Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        ApiService mApiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> mResponseBodyCall = mApiService.postProjectDetail(project_id);
        mResponseBodyCall.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String strJson) {

                items = new ArrayList<>();

                JSONObject json = null;
                try {
                    JSONObject strJ = new JSONObject(strJson);
                    json = strJ.getJSONObject("data");
                } catch (JSONException e) {
                }

                String mName = Utils_Json.getStrVal(json, "name");
                String mStatus = Utils_Json.getStrVal(json, "status");
                String mArea = Utils_Json.getStrVal(json, "area");
                String mCity = Utils_Json.getStrVal(json, "city");
                String mAddress = Utils_Json.getStrVal(json, "address");
                String mLocation = Utils_Json.getStrVal(json, "location");
                String mPlan_entry_date = Utils_Json.getStrVal(json, "plan_entry_date");
                String mPlan_completion_date = Utils_Json.getStrVal(json, "plan_completion_date");
                String mPlan_open_date = Utils_Json.getStrVal(json, "plan_open_date");
                String mContractor_name = Utils_Json.getStrVal(json, "contractor_name");
                String mSupplier_name = Utils_Json.getStrVal(json, "supplier_name");
                String mRemark = Utils_Json.getStrVal(json, "remark");
                String mUsers_name = Utils_Json.getStrVal(json, "users_name");
                JSONArray mFiles = Utils_Json.getJSONArrayVal(json, "files");
                String mCreated_at = Utils_Json.getStrVal(json, "created_at");
                String mCreate_user_name = Utils_Json.getStrVal(json, "create_user_name");
                String mStart_info = Utils_Json.getStrVal(json, "start_info");
                String mFinish_info = Utils_Json.getStrVal(json, "finish_info");

                // Rows are added in display order, and the first argument is the row type: 6 is a
                // spacer, 1 a label and value, 3 an address with its location, 7 the file list,
                // and 4 and 5 the start and finish info.
                items.add(new TextBean(6, ""));//空白间隔
                items.add(new TextBean(1, "项目名称：", mName));
                // "待进场" (awaiting entry) maps to cFFA800, "施工中" (under construction) to c3171F1,
                // and "已竣工" (completed) to c00C49D; any other status gets 0.
                int mColor = mStatus.equals("待进场") ? R.color.cFFA800 : mStatus.equals("施工中") ? R.color.c3171F1 : mStatus.equals("已竣工") ? R.color.c00C49D : 0;
                items.add(new TextBean(1, "项目状态：", 0, mStatus, mColor));
                // Always added. For example, area "120" shows "120m²", and an empty area shows
                // just "m²".
                items.add(new TextBean(1, "装修面积：", (mArea + "m²")));
                // Region, address, the plan dates, contractor, supplier and remark rows appear
                // only when non-empty; name, status, area, participants, creation time and creator
                // rows are always added.
                if (!mCity.equals("")) {
                    items.add(new TextBean(1, "地区：        ", mCity));
                }
                if (!mAddress.equals("")) {
                    // The type-3 row carries both the address text and the raw location string.
                    items.add(new TextBean(3, "详细地址：", mAddress, mLocation));//地址
                }
                if (!mPlan_entry_date.equals("")) {
                    items.add(new TextBean(1, "计划开工日期：", mPlan_entry_date));
                }
                if (!mPlan_completion_date.equals("")) {
                    items.add(new TextBean(1, "计划竣工日期：", mPlan_completion_date));
                }
                if (!mPlan_open_date.equals("")) {
                    items.add(new TextBean(1, "计划开业日期：", mPlan_open_date));
                }
                if (!mContractor_name.equals("")) {
                    items.add(new TextBean(1, "施工方：    ", mContractor_name));
                }
                if (!mSupplier_name.equals("")) {
                    items.add(new TextBean(1, "供货商：    ", mSupplier_name));
                }
                items.add(new TextBean(1, "参与人：    ", mUsers_name));
                // A files row is added only when the array has at least one entry.
                if (mFiles.length() > 0) {
                    items.add(new TextBean(7, "项目资料：", mFiles));
                }
                if (!mRemark.equals("")) {
                    items.add(new TextBean(1, "项目说明：", mRemark));
                }
                items.add(new TextBean(1, "创建时间：", DateUtil.DeleteSeconds(mCreated_at)));//日期 去掉秒
                items.add(new TextBean(1, "创建人：    ", mCreate_user_name));

                // These two rows are checked for null as well as for length before being added.
                if (mStart_info!=null && mStart_info.length() > 0) {
                    items.add(new TextBean(4, mStart_info));//开工信息
                }
                if (mFinish_info!=null && mFinish_info.length() > 0) {
                    items.add(new TextBean(5, mFinish_info));//竣工信息
                }



                // The adapter receives the newly built list, replacing the rows from any previous
                // load.
                mAdapter.upDataList(items);

                finishRefresh();
                LoadingUtil.closeDialog(mDialog);
            }

            @Override
            public void onError(int errorCode, String error, String strJson) {
                finishRefresh();
                LoadingUtil.closeDialog(mDialog);
                ToastUtils.show(error);

                // Only launches that used params show the no-data view, with the text "数据已失效"
                // (data expired); other launches get just the error toast.
                if (params != null) {
                    mLinearNodata.setVisibility(View.VISIBLE);
                    TextView mTvNodata = findViewById(R.id.no_data_layout_tv);
                    mTvNodata.setText("数据已失效");
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postProjectDetail();
    }

    private void finishRefresh() {
        // Only ends the refresh if a pull is in progress, since the first load in initData runs
        // without the refresh animation.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
