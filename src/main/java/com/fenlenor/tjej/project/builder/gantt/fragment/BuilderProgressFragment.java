/*
 * Builds a Gantt-style construction progress screen for one project. Once the view exists,
 * initView gives each of four RecyclerViews an empty list, and initData reads the project id from
 * the host activity's intent and requests the Gantt list. When the response arrives, parsing_json
 * turns the base date range into per-day cells, month headers and a per-day type strip. It also
 * computes each item's horizontal offset and pushes every list into its adapter, then fills the
 * summary text from the base object. Every width and offset it derives is a multiple of mDp, the
 * per-day width.
 */
package com.fenlenor.tjej.project.builder.gantt.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseFragment;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.project.builder.gantt.adapter.Labour_fragment_adapter_item_line;
import com.fenlenor.tjej.project.builder.gantt.adapter.gantt_chart_adapter_h;
import com.fenlenor.tjej.project.builder.gantt.adapter.gantt_chart_adapter_h_title;
import com.fenlenor.tjej.project.builder.gantt.adapter.new_gantt_chart_adapter;
import com.fenlenor.tjej.project.builder.gantt.bean.Gantt_title_bean;
import com.fenlenor.tjej.project.builder.gantt.bean.GridItem;
import com.fenlenor.tjej.project.builder.gantt.bean.gantt_chart_bean;
import com.fenlenor.tjej.utils.DateUtil;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.utils.Utils_Json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class BuilderProgressFragment extends BaseFragment implements BaseInterface {
    private View rootView;
    private TextView mTitle_data;//计划、实际、开工日期、完工日期、工期
    private RecyclerView mRecycler_h_title;
    private gantt_chart_adapter_h_title mAdapter_h_title;
    private ArrayList<Gantt_title_bean> mDatas_h_title;
    private RecyclerView mRecycler_h;
    private gantt_chart_adapter_h mAdapter_h;
    private ArrayList<GridItem> mDatas_h;


    private RecyclerView mRecycler;
    private new_gantt_chart_adapter mAdapter;
    private ArrayList<gantt_chart_bean> mDatas;

    private RecyclerView mRecycler_line;
    private Labour_fragment_adapter_item_line mAdapter_line;
    private ArrayList<String> mData_line;

    private String project_id = "";//项目ID
    /**
     * Each derived width and offset is a multiple of this value. A month's header width is its day
     * count times mDp, so with 60 a 31-day month gives 1860. An item's offset is its day index
     * times mDp.
     */
    private int mDp = 60;//每一天的宽度
    /**
     * Filled from base "end" in parsing_json. The day equal to it is marked "plan_end" unless that
     * day is also today.
     */
    private String time_end = "";//计划完工日期



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = act.getLayoutInflater().inflate(R.layout.fragment_builder_progress, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initView must create the adapters before initData starts the request
        // whose callback calls updataList on them.
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        //最上面 进度
        mTitle_data = rootView.findViewById(R.id.fragment_construction_schedule_title_data);


        //横着的  日期
        mRecycler_h_title = rootView.findViewById(R.id.fragment_construction_schedule_recyclerview_h_title);
        // Vertical scrolling is switched off in each list's layout manager, so this horizontal row
        // never scrolls vertically on its own.
        LinearLayoutManager layout0 = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layout0.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler_h_title.setLayoutManager(layout0);
        mAdapter_h_title = new gantt_chart_adapter_h_title(getActivity());
        // Starts empty with zero leading padding; parsing_json replaces the list and passes the
        // real padding once the dates are known.
        mAdapter_h_title.updataList(null, 0);
        mRecycler_h_title.setAdapter(mAdapter_h_title);
        setFocusable(mRecycler_h_title);



        //横着的星期那一排
        mRecycler_h = rootView.findViewById(R.id.fragment_construction_schedule_recyclerview_h);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler_h.setLayoutManager(layout);
        mAdapter_h = new gantt_chart_adapter_h(getActivity(), "施工进度");
        mAdapter_h.updataList(null);
        mRecycler_h.setAdapter(mAdapter_h);
        setFocusable(mRecycler_h);




        mRecycler = rootView.findViewById(R.id.fragment_construction_schedule_recyclerview);
        // Unlike the other three lists, this manager keeps the default vertical orientation, so
        // the Gantt items stack downward as rows.
        LinearLayoutManager layout1 = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecycler.setLayoutManager(layout1);
        mAdapter = new new_gantt_chart_adapter(getActivity());
        // project_id is still "" at this point because initData runs afterwards; parsing_json
        // passes the real id with the items.
        mAdapter.updataList(null, project_id);
        mRecycler.setAdapter(mAdapter);
        setFocusable(mRecycler);




        mRecycler_line = rootView.findViewById(R.id.fragment_construction_schedule_recyclerview_line);
        LinearLayoutManager layout00 = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layout00.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler_line.setLayoutManager(layout00);
        mAdapter_line = new Labour_fragment_adapter_item_line(getActivity());
        mAdapter_line.updataList(null);
        mRecycler_line.setAdapter(mAdapter_line);
        setFocusable(mRecycler_line);

    }

    @Override
    public void initData() {
        //获取intent传值
        Intent intent = act.getIntent();
        // A JSON "params" extra wins: project_id comes from its "project_id" key, and otherwise
        // from a plain "project_id" extra. If params is not valid JSON, project_id stays "" and
        // the request is still sent.
        String params = intent.getStringExtra("params");
        if (params == null) {
            project_id = act.getIntent().getStringExtra("project_id");
        } else {
            try {
                JSONObject params_json = new JSONObject(params);
                project_id = Utils_Json.getStrVal(params_json, "project_id");
            } catch (JSONException ignored) {
            }
        }
        postDailyConstructionGetGanttList();
    }

    private void postDailyConstructionGetGanttList() {
        // The dialog is closed in both callbacks; on success this happens only after parsing_json
        // has filled the lists.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postDailyConstructionGetGanttList(project_id).enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String responseBody) {
                parsing_json(responseBody);
                LoadingUtil.closeDialog(mDialog);
            }

            @Override
            public void onError(int code, String errorMessage, String flag) {
                ToastUtils.show(errorMessage);
                LoadingUtil.closeDialog(mDialog);
            }
        });

    }

    private void parsing_json(String json_data) {

        // Converts the screen width to dp, so 1080 px at density 3.0 gives 360. The result pads
        // the month header when the whole date range is narrower than the screen.
        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);//得到屏幕的尺寸
        int widthPixels = displayMetrics.widthPixels;//屏幕的宽

        float density = displayMetrics.density;
        int width_int = (int) (widthPixels / density);//像素转成dp

        // Parse errors are swallowed, so these keep whatever was read before a missing key. For
        // example, if base lacks "date", shutdate and items are already set but min and max stay
        // "", and the date section below is skipped.
        JSONObject base = null;
        JSONArray shutdate = null;
        JSONArray items = null;
        String min = "";
        String max = "";

        try {
            JSONObject json = new JSONObject(json_data);
            // 1.获取data
            JSONObject data = json.getJSONObject("data");

            // 2.获取base
            base = data.getJSONObject("base");

            // 3.获取base-shutdate/暂停施工时间
            shutdate = Utils_Json.getJSONArrayVal(base, "shutdate");


            // 4.获取data-items/甘特图列表
            items = Utils_Json.getJSONArrayVal(data, "items");

            time_end = base.getString("end");
            JSONObject date = base.getJSONObject("date");
            min = date.getString("min");
            max = date.getString("max");

        } catch (JSONException ignored) {
        }

        //横着的  时间月份那一排，根据min和max日期生成
        if (min.equals("") || min.equals("null") || max.equals("") || max.equals("null")) {
        } else {
            long l = System.currentTimeMillis();
            String s = new SimpleDateFormat("yyyy-MM-dd").format(l);
            List<String> dates = DateUtil.getDates(min, max, false);

            mDatas_h = new ArrayList<>();
            mDatas_h_title = new ArrayList<>();
            mData_line = new ArrayList<>();
            String month = "";
            int month_num = 0;
            for (int i = 0; i < dates.size(); i++) {
                String date = dates.get(i);

                // A result of 2 is what marks this date as today further down.
                int timeCompareSize = Util.getTimeCompareSize(s, date);

                // Types take precedence in order: "shut" from a matching shutdate entry, then
                // "plan_end", then "today". So a shutdown day that is also today ends as "today"
                // but keeps its shut reason.
                String type = "";
                String shut_date_reason = "";
                // If several shutdate entries match the same date, the reason from the last one
                // wins.
                for (int i1 = 0; i1 < shutdate.length(); i1++) {
                    try {
                        JSONObject o1 = shutdate.getJSONObject(i1);
                        String shut_date = o1.getString("shut_date");
                        if (shut_date.equals(date)) {
                            type = "shut";
                            shut_date_reason = o1.getString("reason");

                        }

                    } catch (JSONException ignored) {
                    }
                }

                if (date.equals(time_end)) {
                    type = "plan_end";
                }

                boolean isToday = false;
                if (timeCompareSize == 2) {
                    isToday = true;
                    type = "today";

                }


                String dayOfMonth = DateUtil.DAY_OF_MONTH(date);
                String week = DateUtil.getWeek(date, "");
                mDatas_h.add(new GridItem(dayOfMonth, type, week, date, isToday, shut_date_reason));

                // Counts consecutive days that share a year-month and emits a header when the
                // month changes. With dates Jan 30, Jan 31, Feb 1 and mDp 60, Jan is emitted with
                // 120 when Feb 1 is reached.
                if (month.equals("")) {
                    month = DateUtil.YEAR_MONTH(date);
                }

                if (month.equals(DateUtil.YEAR_MONTH(date))) {
                    month_num++;
                } else {
                    mDatas_h_title.add(new Gantt_title_bean(month, month_num * mDp));
                    month = DateUtil.YEAR_MONTH(date);
                    month_num = 1;
                }
                // The final month has no change after it, so it is flushed at the last index; Feb
                // in the example gets 60. A single-date range yields one header of width mDp.
                if (i == dates.size() - 1) {
                    mDatas_h_title.add(new Gantt_title_bean(month, month_num * mDp));
                }


                // One type per day, so this strip is always as long as mDatas_h.
                mData_line.add(type);

            }


            // Leftover screen width goes to the header adapter as dp. For example, 5 days × 60 =
            // 300 on a 360-dp screen gives 60; when the range is at least as wide as the screen,
            // it gives 0.
            int width_h_title = mDatas_h.size() * mDp;
            int dp = 0;
            if (width_int > width_h_title) {
                dp = width_int - width_h_title;
            }
            mAdapter_h.updataList(mDatas_h);
            mAdapter_h_title.updataList(mDatas_h_title, dp);


            //ArrayList开始装items
            mDatas = new ArrayList<>();
            // A JSONException on any item, such as a missing "value" or "start", ends the loop,
            // and only the rows built before it are shown.
            try {

                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    JSONArray value = o.getJSONArray("value");

                    String item_time_start = o.getString("start");//甘特图开始时间
                    String new_time_start;
                    // An empty "value" array makes getJSONObject(0) throw, so the item's own start
                    // is used for both arguments of compare_date.
                    try {
                        new_time_start = value.getJSONObject(0).getString("date");
                    } catch (JSONException ignored) {
                        new_time_start = item_time_start;
                    }
                    item_time_start = Util.compare_date(item_time_start, new_time_start, false);
                    int dp_item = 0;//偏移量 第一个位置の偏移量
                    // The offset is the start date's index in the range times mDp. If the start
                    // date is outside the range, the offset stays 0 and the bar begins at the
                    // first day.
                    for (int i1 = 0; i1 < dates.size(); i1++) {
                        if (item_time_start.equals(dates.get(i1))) {
                            dp_item = i1 * mDp;
                            break;
                        }
                    }


                    mDatas.add(new gantt_chart_bean(o.toString(), dp_item));
                }
            } catch (JSONException ignored) {
            }

            //最后  ArrayList装到adapper里面
            mAdapter.updataList(mDatas, project_id);
            mAdapter_line.updataList(mData_line);
        }


        //最上面 进度
        init_title_data(base != null ? base : new JSONObject());
    }


    //最上面 进度
    private void init_title_data(JSONObject base) {
        mTitle_data.setText("");

        // Defaults are "0" for plan, real and start, and empty for end and duration. One missing
        // key exits the try, so it and every later key keep their defaults; a missing "progress"
        // leaves all five unchanged.
        String plan = "0";
        String kaigong_date = "0";
        String wangong_date = "";
        String real = "0";
        String gongqi = "";

        try {
            JSONObject progress = base.getJSONObject("progress");
            plan = progress.getString("plan");
            real = progress.getString("real");

            kaigong_date = base.getString("start");
            wangong_date = base.getString("end");
            gongqi = base.getString("duration");
        } catch (JSONException ignored) {
        }


        // Fractions become whole percents, rounded, e.g. "0.456" gives 46 and "0.57" gives 57.
        // Non-numeric text is shown unchanged.
        try {
            double aDouble = Double.valueOf(plan);
            int aa = (int) Math.round(aDouble * 100);
            plan = aa + "";
        } catch ( NumberFormatException ignored) {

        }

        try {
            double aDouble = Double.valueOf(real);
            int aa = (int) Math.round(aDouble * 100);
            real = aa + "";
        } catch ( NumberFormatException ignored) {

        }


        // With plan "0.456" and real "0.57", the text begins "计划：46%    实际：57%", followed by
        // start, end and duration in days.
        mTitle_data.setText("计划：" + plan + "%" + "    实际：" + real + "%" + "    开工日期：" + kaigong_date + "    完工日期：" + wangong_date + "    工期：" + gongqi + "天");

    }

    /**
     * Besides making the list unfocusable, this turns off nested scrolling, so the list does not
     * pass its scroll gestures to a scrolling parent.
     */
    private void setFocusable(RecyclerView mrecycler) {
        mrecycler.setNestedScrollingEnabled(false);
        mrecycler.setFocusable(false);
    }

    /**
     * Left empty; this screen attaches no listeners after loading.
     */
    @Override
    public void initViewOperate() {

    }

}
