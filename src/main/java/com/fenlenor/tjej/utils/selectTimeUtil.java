/*
 * Shows a wheel-style date/time picker from the pickerview library and hands the chosen value back
 * as text. showDateDialog parses the optional initial value with timeFormat, then builds and shows
 * the picker. On confirm, it formats the chosen Date with that same formatter before calling the
 * listener, so input and output share one pattern. setOnTimeCallback must be called before the
 * user confirms, since the listener is read only at that moment.
 */
package com.fenlenor.tjej.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 功能：时间选择器（年月日）
 */
public class selectTimeUtil {
    private Activity activity;

    //构造
    public selectTimeUtil(Activity activity) {
        this.activity = activity;
    }

    //回调接口
    private onTimeCallback mListener;

    public void showDateDialog(String title, boolean[] timeType, String timeFormat, String timer) {
        SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
        Calendar date = Calendar.getInstance();//当前日期
        Calendar startDate = Calendar.getInstance();//开始日期
        // Calendar months are zero-based, so the range runs from 1 February 1900 to 28 March 2050;
        // the other fields keep the current time of day.
        startDate.set(1900, 1, 1);
        Calendar endDate = Calendar.getInstance();//结束日期
        endDate.set(2050, 2, 28);
        try {
            // An empty timer skips parsing. A null or unparseable timer throws, the catch absorbs
            // it, and the picker opens at the current date and time.
            if (!timer.equals("")) {//有初始时间，设置初始时间
                Date data = formatter.parse(timer);
                date.setTime(data);
            }
        } catch (Exception e) {

        }

        // timeType chooses which wheels are shown, in the order of the labels set below: year,
        // month, day, hour, minute, second.
        TimePickerView pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = formatter.format(date);
                mListener.onTimeSelect(time);
            }
        })
                .setDate(date)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setType(timeType)
                .setLabel("年", "月", "日", "时", "分", "秒")

                .setCancelColor(Color.parseColor("#222222"))
                .setSubCalSize(16)
                .setTitleSize(16)
                .setSubmitColor(Color.parseColor("#3171F2"))
                .setTitleText(title)
                .setTitleColor(Color.parseColor("#222222"))
                .setTitleBgColor(Color.parseColor("#FFFFFF"))
                .setBgColor(Color.parseColor("#FFFFFF"))
                .setItemVisibleCount(5)
                .setTextColorCenter(Color.parseColor("#222222"))
                .setContentTextSize(17)
                .setTextColorOut(Color.parseColor("#CCCCCC"))
                .setDividerColor(Color.parseColor("#DDDDDD"))
                .setLineSpacingMultiplier(4f)
                .isCenterLabel(false)
                .isCyclic(false)
                .setOutSideCancelable(false)
                .build();
        pvTime.show();
    }

    //创建监听对象
    public void setOnTimeCallback(onTimeCallback mListener) {
        this.mListener = mListener;
    }

    //点击监听接口
    public interface onTimeCallback {
        void onTimeSelect(String time);
    }
}
