/*
 * One calendar day cell: a FrameLayout with the cell background that holds references to four
 * child views. A DayViewAdapter creates those views and passes them in through the public setters.
 * The picker reads them through the package-private getters when it binds a day, and each getter
 * returns null until its setter has run.
 */
package com.wz.caldroid;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One day of the calendar. A {@link DayViewAdapter} builds its views; the calendar fills them.
 */
public class CalendarCellView extends FrameLayout {

    private TextView dayOfMonthTextView;
    private TextView todayTextView;
    private TextView is_Shut_vacationTextView;
    private ImageView is_ImageView;

    public CalendarCellView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.caldroid_cell_bg);
    }

    public void setDayOfMonthTextView(TextView textView) {
        dayOfMonthTextView = textView;
    }

    public void setTodayTextView(TextView textView) {
        todayTextView = textView;
    }

    public void setis_Shut_vacationTextView(TextView textView) {
        is_Shut_vacationTextView = textView;
    }

    public void setIs_ImageView(ImageView imageView) {
        is_ImageView = imageView;
    }

    /**
     * The picker calls every one of these getters without a null check when it binds a day, so
     * every setter must have been called first.
     */
    TextView getDayOfMonthTextView() {
        return dayOfMonthTextView;
    }

    TextView getTodayTextView() {
        return todayTextView;
    }

    TextView getIs_Shut_vacationTextView() {
        return is_Shut_vacationTextView;
    }

    ImageView getIs_ImageView() {
        return is_ImageView;
    }
}
