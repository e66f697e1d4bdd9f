/*
 * Shows one project's change-negotiation summary: a total amount, a schedule impact in days and a
 * list of items, all fetched from the server. Startup finds the views, reads project_id from the
 * launching intent and sends the first request. Pull-to-refresh and the filter dialog both send
 * the same request again. Every request reads the shared task_status filter, so a refresh keeps
 * the last filter chosen. Each successful response replaces the whole list and rewrites the header
 * texts.
 */
package com.fenlenor.tjej.project.change_negotiation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.fenlenor.tjej.project.change_negotiation.adapter.ChangeNegotiationAdapter;
import com.fenlenor.tjej.qestion.QuestionDialog;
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

//变更洽商 汇总
public class ChangeNegotiationCollectActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    private TextView mTvFilter;
    private ImageView mImageFilter;
    private TextView mTvMoney;
    private TextView mTvImpact;

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private RelativeLayout mRelativeNoData;
    private LinearLayout mLinearFilter;

    private ChangeNegotiationAdapter mAdapter;
    /**
     * Empty means no filter. Otherwise it holds the dialog's progress and time choices joined by a
     * comma, or just whichever one of them was set.
     */
    private String task_status = "";
    private ArrayList<ChangeNegotiationAdapter.ChangeList> mItems;
    private String project_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_negotiation_collect);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_change_negotiation_collect_finish));
        mLinearFilter = findViewById(R.id.activity_change_negotiation_collect_filter);
        mImageFilter = findViewById(R.id.activity_change_negotiation_collect_filter_image);
        mTvMoney = findViewById(R.id.activity_change_negotiation_collect_money);
        mTvImpact = findViewById(R.id.activity_change_negotiation_collect_impact);
        mSmartRefresh = findViewById(R.id.activity_change_negotiation_collect_smartRefresh);
        mRecycler = findViewById(R.id.activity_change_negotiation_collect_recycler);
        mSmartRefresh.setOnRefreshListener(this);
        mRelativeNoData = findViewById(R.id.activity_change_negotiation_collect_noData);
        mTvFilter = findViewById(R.id.activity_change_negotiation_collect_filter_tv);

        // canScrollVertically returns false, so the list itself never scrolls vertically.
        mRecycler.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter = new ChangeNegotiationAdapter(act);
        // The adapter is handed a null list until the first response supplies real items.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Must be read before the request below, which passes it as the path argument. A missing
        // extra leaves it null.
        project_id = getIntent().getStringExtra("project_id");
        postProjectChangeCollect();
    }

    // 变更洽商 汇总
    private void postProjectChangeCollect() {
        // A new loading dialog is created for each request. Both callbacks close it.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        Map<String, String> params = new HashMap();
        // The key is left out entirely when no filter is set, so an empty task_status asks for the
        // unfiltered summary.
        if(!task_status.equals("")){
            params.put("task_status",task_status);
        }
        Call call = ApiManager.getInstance().create(ApiService.class).postProjectChangeCollect(project_id, params);
        call.enqueue(new MyCallback<ResponseBody>(act) {

            @Override
            public void onSuccessful(Call<ResponseBody> call, String result) {
                String  impact = "0";
                String  mMoney = "";
                String  mImpact = "";
                int mImpactColor = R.color.blue_3171F2;
                // A fresh list is made for each response, so results replace earlier ones rather
                // than adding to them.
                mItems = new ArrayList<>();
                // A JSONException ends parsing early. Items parsed before the error are kept, and
                // an amount or impact already read still reaches the header.
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");
                    mMoney = Utils_Json.getStrVal(data,"amount");
                    impact = Utils_Json.getStrVal(data,"affect_days");
                    JSONArray items = Utils_Json.getJSONArrayVal(data,"items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject jsonObject = items.getJSONObject(i);
                        // Each raw item is wrapped in a ChangeList built with the constant 2.
                        ChangeNegotiationAdapter.ChangeList  changeList = new ChangeNegotiationAdapter.ChangeList(2,jsonObject);
                        mItems.add(changeList);
                    }
                } catch (JSONException e) {
                }
                // Both branches give the adapter the new list. Only the no-data overlay's
                // visibility differs.
                if(mItems.size()==0){
                    mRelativeNoData.setVisibility(View.VISIBLE);
                    mAdapter.upDataList(mItems);
                }else {
                    mRelativeNoData.setVisibility(View.GONE);
                    mAdapter.upDataList(mItems);
                }
                // Only the sign picks the wording and color, because the printed count uses
                // Math.abs. For example, "-3" becomes 延期3天 in red, "5" becomes 提前5天 in green, and
                // 0 becomes 正常0天 in blue.
                int impact_int = Util.convertInt(impact);
                if(impact_int > 0){
                    //提前
                    mImpact = "提前" + Math.abs(impact_int) + "天";
                    mImpactColor =  R.color.c00C49D;

                }else if(impact_int < 0){
                    //拖后
                    mImpact = "延期" + Math.abs(impact_int)  + "天";
                    mImpactColor =  R.color.cE42121;

                }else {
                    mImpact = "正常" + Math.abs(impact_int)  + "天";
                    mImpactColor =  R.color.blue_3171F2;
                }

                // An empty amount still shows the label, just with no value or unit after it.
                mTvMoney.setText("金额 ：" + (!mMoney.equals("") ? mMoney+"元"  : ""));
                mTvImpact.setText(mImpact);
                mTvImpact.setTextColor(act.getResources().getColor(mImpactColor));

                // Both callbacks close the dialog and end the refresh, so the loading indicator
                // and the pull spinner clear whether the call succeeds or fails.
                LoadingUtil.closeDialog(mDialog);//关闭防重复弹框
                finishRefresh();
            }

            @Override
            public void onError(int code, String msg, String responseBody) {
                // On error, only the message is shown. The previous list and header texts stay as
                // they were.
                ToastUtils.show(msg);
                LoadingUtil.closeDialog(mDialog);//关闭防重复弹框
                finishRefresh();
            }
        });
    }

    @Override
    public void initViewOperate() {
        mAdapter.setOnItemClickListener(new ChangeNegotiationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String type, String id) {
            }
        });
        //筛选
        mLinearFilter.setOnClickListener(view -> {
            // The current task_status is passed as both of the dialog's first two string
            // arguments.
            QuestionDialog myDialog = new QuestionDialog(act, task_status ,task_status,false,"变更洽商");
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();
            myDialog.setOnMyClickListener(new QuestionDialog.OnMyClickListener() {
                @Override
                public void onMyClick(String progress, String time, boolean isChange) {
                    // Example: progress "a" and time "b" give "a,b". If only one is non-empty it
                    // is used alone, and if both are empty the filter is cleared.
                    if(!progress.equals("") && !time.equals("")){
                        task_status = progress + "," + time;
                    }else if(!progress.equals("")){
                        task_status = progress;
                    }else if(!time.equals("")){
                        task_status = time;
                    }else {
                        task_status = "";
                    }
                    // The filter label and icon switch to their active look whenever any filter is
                    // set.
                    if(task_status.equals("")){
                        mTvFilter.setTextColor(act.getResources().getColor(R.color.c555555));
                        mImageFilter.setBackgroundResource(R.mipmap.filter_image_off);
                    }else {
                        mTvFilter.setTextColor(act.getResources().getColor(R.color.blue_3171F2));
                        mImageFilter.setBackgroundResource(R.mipmap.filter_image_on);
                    }
                    // The data is fetched again after every confirmation, even when the filter did
                    // not change.
                    postProjectChangeCollect();
                }
            });
            // The window is adjusted after show(), and stretched to the screen's full width and
            // full height over a transparent background.
            Window window = myDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams wl = myDialog.getWindow().getAttributes();
            WindowManager manager = this.getWindowManager();
            wl.width = manager.getDefaultDisplay().getWidth();
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        });
    }

    private void finishRefresh() {
        // Requests started from initData or the filter dialog do not come from a pull gesture.
        // Finishing is therefore only requested while the layout is actually in the Refreshing
        // state.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull reloads the data using whatever filter is currently stored in task_status.
        postProjectChangeCollect();
    }
}
