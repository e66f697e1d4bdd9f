/*
 * Shows a calendar picker in a dialog with one date preselected from a yyyy-MM-dd string. onCreate
 * runs initView, initData and initViewOper in that order: the views must be found before the
 * calendar is set up, and both must exist before listeners attach. initData builds the selectable
 * range from two fixed dates and widens it so that the preselected day lies inside it. Both finish
 * buttons only close the dialog, and the calendar's own selection callbacks do nothing here.
 */
package com.fenlenor.tjej.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlenor.tjej.R;
import com.wz.caldroid.CalendarPickerView;
import com.wz.caldroid.date_bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

@SuppressLint("WrongConstant")
public class add_date_Dialog extends AlertDialog {

    private Context mContext;
    private CalendarPickerView calendar;
    private ImageView mFinish;
    private ImageView mFinish_zz;
    private ArrayList<date_bean> mdatas;
    private String s_date;


    public interface OnMyClickListener {
        void onMyClick(String s, String dates);
    }

    private OnMyClickListener mListener;

    /**
     * s_date must not be null, because initData calls equals on it.
     */
    public add_date_Dialog(Context context, ArrayList<date_bean> date, String s_date) {
        super(context);
        mContext = context;
        mdatas = date;
        this.s_date = s_date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_date_dialog);
        initView();
        initData();
        initViewOper();

    }

    public void initView() {
        calendar = findViewById(R.id.add_date_dialog_calendar_view);
        mFinish = findViewById(R.id.add_date_dialog_finish);
        mFinish_zz = findViewById(R.id.add_date_dialog_finish_two);


    }

    public void initData() {
        //获取当前系统时间
        Date dates = new Date(System.currentTimeMillis());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar nextYear = Calendar.getInstance();
        //确定默认当前的日期

        ArrayList<Date> arrayList = new ArrayList<>();
        // An empty string, the text "null", or a string that fails to parse all fall back to the
        // current moment.
        if (s_date.equals("") || s_date.equals("null")) {
            arrayList.add(nextYear.getTime());
        } else {
            try {

                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                // SimpleDateFormat is lenient by default, so unpadded month or day digits still
                // parse.
                Date time = sdf2.parse(s_date);
                arrayList.add(time);

            } catch (ParseException e) {
                arrayList.add(nextYear.getTime());
            }


        }

        Date dateone = null;
        Date dateend = null;
        try {
            // These are the fixed bounds of the range; the code below can move either bound
            // outward but never inward.
            dateone = sdf.parse("2023-7-10");
            dateend = sdf.parse("2023-8-26");
        } catch (ParseException e) {

        }


        // Widen the range when needed so that the preselected date lies inside it.
        Date selected = arrayList.get(0);
        if (selected.before(dateone)) {
            dateone = selected;
        }
        // The end must be later than the selected day, so a selected day on or after the end moves
        // the end one day past it. For example, if the selected day equals the end, the end
        // becomes the following day.
        if (!selected.before(dateend)) {
            Calendar end = Calendar.getInstance();
            end.setTime(selected);
            end.add(Calendar.DAY_OF_MONTH, 1);
            dateend = end.getTime();
        }

        calendar.setDecorators(Collections.emptyList());
        // Uses multiple-selection mode, passes today as a yyyy-MM-dd string, and preselects the
        // first list entry.
        calendar.init(dateone, dateend)
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                .setType(1)
                .Context(mContext)
                .mToday(sdf.format(dates))
                .withSelectedDate(arrayList.get(0));
    }

    public void initViewOper() {
        calendar.setOnMyClickListener(new CalendarPickerView.OnMyClickListener() {
            @Override
            public void onMyClick(String date) {

            }
        });
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {

            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (add_date_Dialog.this != null && add_date_Dialog.this.isShowing()) {
                    add_date_Dialog.this.dismiss();
                }
            }
        });

        mFinish_zz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (add_date_Dialog.this != null && add_date_Dialog.this.isShowing()) {
                    add_date_Dialog.this.dismiss();
                }
            }
        });
    }



    public void setOnMyClickListener(OnMyClickListener listener) {
        this.mListener = listener;
    }


}
