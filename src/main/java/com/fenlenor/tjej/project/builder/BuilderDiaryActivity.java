/*
 * Shows a project's daily construction log as a month-by-month calendar and opens a day's details
 * when it is tapped. Each load fetches the project's calendar and groups its dates by year-month
 * in the order they arrive. Flags for each day are read from its status strings. Each month is
 * then padded with leading nulls according to the weekday of its first listed date, and the months
 * go to the adapter. Loads run at start, on pull-to-refresh and whenever a new intent reaches this
 * activity.
 */
package com.fenlenor.tjej.project.builder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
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
import com.fenlenor.tjej.project.builder.adapter.BuilderDiaryAdapter;
import com.fenlenor.tjej.project.builder.adapter.dateBean;
import com.fenlenor.tjej.project.builder.adapter.monthBean;
import com.fenlenor.tjej.project.builder.bean.CalendarBean;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.LoadingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Listens for its own pull-to-refresh, so a refresh gesture and the other load triggers share one
 * request method.
 */
public class BuilderDiaryActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    private SmartRefreshLayout mSmartRefresh;
    private TextView mTvProjectName; //项目名称
    private TextView mTvTitle; //标题

    private RecyclerView mRecycler; //日历 RecyclerView
    private BuilderDiaryAdapter mAdapter; //日历 RecyclerView适配器
    private RelativeLayout mRelative; //无数据 RelativeLayout

    private String project_id; // 项目 id
    private String project_name; // 项目 名称

    // 星期 -> 该月第一天前需补的空位数
    private static final Map<String, Integer> mMap = new HashMap<>();

    static {
        // Example: a month whose first listed date is a Wednesday ("三") gets 3 null cells before
        // it; a Sunday ("日") gets none.
        mMap.put("日", 0);
        mMap.put("六", 6);
        mMap.put("五", 5);
        mMap.put("四", 4);
        mMap.put("三", 3);
        mMap.put("二", 2);
        mMap.put("一", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builder_diary);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mTvProjectName = findViewById(R.id.activity_builder_diary_project_name);
        mTvTitle = findViewById(R.id.activity_builder_diary_title);
        finishAct(findViewById(R.id.activity_builder_diary_finish));
        mRecycler = findViewById(R.id.activity_builder_diary_recycler);
        mRelative = findViewById(R.id.activity_builder_diary_noData);
        mSmartRefresh = findViewById(R.id.activity_builder_diary_smartRefresh);

        mSmartRefresh.setOnRefreshListener(this);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new BuilderDiaryAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Reloads with the project id read at start; the new intent's extras are not read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        postDailyConstructionCalendar();
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        project_name = getIntent().getStringExtra("project_name");

        String name = getIntent().getStringExtra("name");

        mTvProjectName.setText(project_name);
        // Uses the "name" extra as the title when one is given, else the default log title.
        mTvTitle.setText(name == null ? "施工日志" : name);

        postDailyConstructionCalendar();
    }

    /**
     * 获取日历
     */
    private void postDailyConstructionCalendar() {
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");

        ApiManager.getInstance().create(ApiService.class).postDailyConstructionCalendar(project_id)
                .enqueue(new MyCallback<ResponseBody>(act) {
                    @Override
                    public void onSuccessful(Call<ResponseBody> call, String response) {
                        // Parses the whole response with Gson, and groups the dates in a
                        // LinkedHashMap so months keep the order of their first appearance.
                        CalendarBean bean = new Gson().fromJson(response, CalendarBean.class);
                        List<CalendarBean.DataBean.ItemsBean> items = bean.getData().getItems();
                        // map年月键
                        Map<String, List<dateBean>> monthDates = new LinkedHashMap<>();

                        for (int i = 0; i < items.size(); i++) {
                            String date = items.get(i).getDate();
                            // The year-month key groups each date with the other dates of its
                            // month.
                            String yearMonth = DateUtil.YEAR_MONTH(date);

                            if (!monthDates.containsKey(yearMonth))
                                monthDates.put(yearMonth, new ArrayList<dateBean>());

                            List<String> status = items.get(i).getStatus();
                            // The stop mark is set from the status list whether or not the day has
                            // been filled in.
                            String Stop = status.contains("停工") ? "停工" : "";

                            // Only a day whose status includes "已填报" gets a progress label.
                            boolean isRegister = status.contains("已填报"); //填报
                            String predate = "";
                            if (isRegister) { //已填报
                                // The first match wins in this order: confirmed stop, delay,
                                // early, normal. For example, ["已填报","延迟","提前"] gives "延迟".
                                predate = status.contains("确认停工") ? "确认停工" : status.contains("延迟") ? "延迟" : status.contains("提前") ? "提前" : status.contains("正常") ? "正常" : "";
                            }
                            // Marks days that fall inside the plan, apart from the filled-in
                            // state.
                            boolean isPlanning = status.contains("计划内");

                            List<dateBean> dates = monthDates.get(yearMonth);
                            dates.add(new dateBean(date, DateUtil.DAY_OF_MONTH(date), Stop, predate, DateUtil.isToday(date), isPlanning, isRegister));
                        }

                        ArrayList<monthBean> months = new ArrayList<>();
                        for (Map.Entry<String, List<dateBean>> next : monthDates.entrySet()) {
                            String key = next.getKey();
                            // The padding depends on the weekday of the first date listed for the
                            // month, which need not be its first day.
                            String first = DateUtil.getWeek(next.getValue().get(0).getDate(), "");

                            ArrayList<dateBean> value = new ArrayList<>();
                            // Nulls are blank cells; the real dates follow them in the order
                            // received.
                            int v = mMap.get(first);
                            for (int i = 0; i < v; i++) {
                                value.add(null);
                            }
                            value.addAll(next.getValue());

                            months.add(new monthBean(key, value));
                        }

                        mAdapter.upDataList(months);
                        // The no-data view shows only when the response held no dates, which
                        // leaves no months.
                        mRelative.setVisibility(months.size() == 0 ? View.VISIBLE : View.GONE);

                        LoadingUtil.closeDialog(mDialog);
                        // Called on success and on error so the refresh spinner stops in both
                        // cases.
                        finishRefresh();
                    }

                    @Override
                    public void onError(int code, String err, String response) {
                        LoadingUtil.closeDialog(mDialog);
                        finishRefresh();
                    }
                });
    }

    @Override
    public void initViewOperate() {
        // Passes the tapped date and the project id to the details route.
        mAdapter.setOnItemClickListener(new BuilderDiaryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String date) {
                ARouter.getInstance().build("/saas/project/builder/diary/details")
                        .withString("date", date)
                        .withString("project_id", project_id)
                        .navigation();
            }
        });
    }

    private void finishRefresh() { // 结束下拉刷新
        // Loads also run outside a pull gesture (start, new intent), so the layout is told to stop
        // only when it is actually refreshing.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull gesture reloads the whole calendar.
        postDailyConstructionCalendar();
    }
}
