/*
 * Shows a project's calendar, marks its shut-down dates and routes a tapped date to the right next
 * screen. onCreate builds the calendar empty, then initData reads the intent extras and starts the
 * fetch. On success, the fetch fills the shut-down maps and the log-date list and rebuilds the
 * calendar with them. A tapped date with a construction log only gets a toast. A tapped date with
 * no recorded reason opens the editor route with empty content, and any other date opens the
 * read-only route carrying its reason. onNewIntent refetches, so arriving here again with a new
 * intent refreshes the marks.
 */
package com.fenlenor.tjej.project.builder.shutdown;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.api.ApiManager;
import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.api.callback.MyCallback;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.LoadingUtil;
import com.fenlenor.tjej.utils.Utils_Json;
import com.wz.caldroid.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@Route(path = "/saas/project/builder/shutdown")
public class BuilderSetShutDownActivity extends BaseActivity implements BaseInterface {
    private TextView mTvProject_name;
    private TextView mTvTitle;
    private String project_id;
    private String project_name;
    private CalendarPickerView calendar;//日历控件
    /**
     * Keys are date strings exactly as the server sends them, and the tap handler looks them up
     * with the calendar's date string, so both must use the same format.
     */
    private LinkedHashMap<String, String> shutDateReasonMap = new LinkedHashMap<>();//标注返回回来的日期和原因,用来传递下一个页面
    /**
     * Same dates, each mapped to the label the calendar shows on them; this map is what gets
     * passed to the calendar.
     */
    private LinkedHashMap<String, String> shutDateMap = new LinkedHashMap<>();//标注返回回来的日期
    /**
     * Rebuilt on every fetch, and checked first in the tap handler.
     */
    private ArrayList<String> reportDateList = new ArrayList<>();//工程日志日期


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builder_set_shut_down);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        ImageView finish = findViewById(R.id.activity_builder_set_shut_down_finish);
        finishAct(finish);
        mTvProject_name = findViewById(R.id.activity_builder_set_shut_down_project_name);
        mTvTitle = findViewById(R.id.activity_builder_set_shut_down_title);
        calendar = findViewById(R.id.activity_builder_set_shut_down_calendar_view);
        // Sets the calendar up before any data arrives, so it is usable at once; it is set up
        // again when the fetch returns.
        initCalendar(shutDateMap);
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        project_name = getIntent().getStringExtra("project_name");
        String name = getIntent().getStringExtra("name");

        postDailyConstructionGetShutAndReport();

        mTvProject_name.setText(project_name);
        mTvTitle.setText(name);


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        postDailyConstructionGetShutAndReport();
    }

    @Override
    public void initViewOperate() {

    }

    //获取停工数据
    private void postDailyConstructionGetShutAndReport() {
        reportDateList.clear();
        // The loading dialog is closed in both the success and the error callback.
        Dialog mDialog = LoadingUtil.createLoadingDialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postDailyConstructionGetShutAndReport(project_id);
        call.enqueue(new MyCallback<ResponseBody>(act) {
            @Override
            public void onSuccessful(Call<ResponseBody> call, String response) {
                try {
                    // Expects a "data" object holding a "shut_date" array of objects with
                    // shut_date and reason, and a "report_date" array of plain date strings.
                    JSONObject obj = new JSONObject(response).getJSONObject("data");


                    JSONArray shut_date = Utils_Json.getJSONArrayVal(obj, "shut_date");
                    JSONArray report_date = Utils_Json.getJSONArrayVal(obj, "report_date");
                    for (int i = 0; i < shut_date.length(); i++) {
                        JSONObject json = shut_date.getJSONObject(i);
                        String shutDate = Utils_Json.getStrVal(json, "shut_date");
                        String reason = Utils_Json.getStrVal(json, "reason");
                        shutDateReasonMap.put(shutDate, reason);
                        // The value is only the mark shown on the date; the reason lives in
                        // shutDateReasonMap.
                        shutDateMap.put(shutDate, "停");
                    }
                    for (int i = 0; i < report_date.length(); i++) {
                        String date = report_date.getString(i);
                        reportDateList.add(date);
                    }

                } catch (JSONException e) {
                }
                // Runs even after a JSONException, so the calendar shows whatever entries were
                // stored before the failure.
                initCalendar(shutDateMap);
                LoadingUtil.closeDialog(mDialog);
            }

            @Override
            public void onError(int httpCode, String message, String errorDetails) {
                ToastUtils.show(message);
                LoadingUtil.closeDialog(mDialog);
            }
        });
    }

    //初始化日历
    private void initCalendar(LinkedHashMap<String, String> dateMap) {
        long time = System.currentTimeMillis();
        Date today = new Date(time);
        Date minDate = null;
        Date maxDate = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendr = Calendar.getInstance();
        try {
            // Fixes the selectable range from 1 January 2000 to 1 January 2050; the today string
            // passed below uses the same yyyy-MM-dd pattern.
            minDate = df.parse("2000-1-1");
            maxDate = df.parse("2050-1-1");
        } catch (ParseException e) {
        }
        // Clears decorators before re-initialising, because this method runs once at start and
        // again after each fetch.
        calendar.setDecorators(Collections.emptyList());
        calendar.init(minDate, maxDate)
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                .Do_not_choose(dateMap)
                .Context(act)
                .mToday(df.format(today))
                .withSelectedDate(calendr.getTime());
        calendar.setOnMyClickListener(new CalendarPickerView.OnMyClickListener() {
            @Override
            public void onMyClick(String eventCalendar) {
                // The log check comes first, so a date that has both a log and a shut-down entry
                // only shows the toast.
                if (reportDateList.contains(eventCalendar)) {
                    ToastUtils.show("所选日期已填报施工日志，不可再设置停工");
                } else if (shutDateReasonMap.get(eventCalendar) == null) {
                    ARouter.getInstance().build("/saas/project/builder/shutdown/editorial")
                            .withString("date", eventCalendar)
                            .withString("project_id", project_id)
                            .withString("content", "")
                            .navigation();
                } else {
                    ARouter.getInstance().build("/saas/project/builder/shutdown/see")
                            .withString("date", eventCalendar)
                            .withString("project_id", project_id)
                            .withString("content", shutDateReasonMap.get(eventCalendar))
                            .navigation();
                }
            }
        });

    }

}
