package com.fenlenor.tjej.project.survey.time;

import android.app.Activity;

import com.fenlenor.tjej.utils.selectTimeUtil;

/**
 * 时间段选择: asks for the start date, then the end date, and hands back "开始 至 结束"
 * (yyyy-MM-dd, the earlier date first). info is the current range in the same form; its dates
 * preset the pickers.
 */
public class ChoicesTime {

    private static final String SEPARATOR = " 至 ";
    private static final String FORMAT = "yyyy-MM-dd";
    private static final boolean[] TYPE = new boolean[]{true, true, true, false, false, false};

    private OnItemClickListener mListener;

    public void showTime(Activity act, String info, String name) {
        String[] range = info == null ? new String[0] : info.split(SEPARATOR);
        String start = range.length == 2 ? range[0].trim() : "";
        String end = range.length == 2 ? range[1].trim() : "";

        selectTimeUtil startPicker = new selectTimeUtil(act);
        startPicker.showDateDialog(name + "(开始)", TYPE, FORMAT, start);
        startPicker.setOnTimeCallback(startTime -> {
            selectTimeUtil endPicker = new selectTimeUtil(act);
            endPicker.showDateDialog(name + "(结束)", TYPE, FORMAT, end.isEmpty() ? startTime : end);
            endPicker.setOnTimeCallback(endTime -> {
                // yyyy-MM-dd dates order as text
                boolean inOrder = startTime.compareTo(endTime) <= 0;
                String time = (inOrder ? startTime : endTime) + SEPARATOR + (inOrder ? endTime : startTime);
                if (mListener != null) mListener.onItemClick(time);
            });
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String time);
    }
}
