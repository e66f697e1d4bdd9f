package com.fenlenor.tjej.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期(时间)选择弹框: picks a date, and the hour and minute when showSpecificTime(true), between
 * startDate and endDate ("yyyy-MM-dd HH:mm"). The choice is handed back as "yyyy-MM-dd HH:mm";
 * without hour and minute their value is the one the picker opened with.
 */
public class CustomDatePicker_two {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private Activity activity;
    private CustomDatePicker.ResultHandler handler;
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    private boolean showSpecificTime = true;
    private boolean isLoop = true;

    public CustomDatePicker_two(Activity activity, CustomDatePicker.ResultHandler handler, String startDate, String endDate) {
        this.activity = activity;
        this.handler = handler;
        startCalendar.setTime(parse(startDate, new Date(0)));
        endCalendar.setTime(parse(endDate, new Date()));
    }

    /**
     * 显示时和分
     */
    public void showSpecificTime(boolean show) {
        this.showSpecificTime = show;
    }

    /**
     * Whether the wheels wrap around past their last value.
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * time is "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; anything else opens at the current time.
     */
    public void show(String time) {
        Calendar selected = Calendar.getInstance();
        selected.setTime(parse(time, new Date()));
        final SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.CHINA);
        new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                handler.handle(sdf.format(date));
            }
        })
                .setDate(selected)
                .setRangDate(startCalendar, endCalendar)
                .setType(new boolean[]{true, true, true, showSpecificTime, showSpecificTime, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setCancelColor(Color.parseColor("#222222"))
                .setSubmitColor(Color.parseColor("#3171F2"))
                .isCyclic(isLoop)
                .build()
                .show();
    }

    private static Date parse(String time, Date fallback) {
        if (time == null) {
            return fallback;
        }
        String[] formats = {FORMAT, "yyyy-MM-dd"};
        for (String format : formats) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                sdf.setLenient(false);
                return sdf.parse(time.trim());
            } catch (ParseException ignored) {
            }
        }
        return fallback;
    }
}
