/*
 * Builds the views of one calendar day cell and hands them to the cell. A vertical container
 * holds, top to bottom, a row with a "today" label and a "停" badge, the bold day number, and a
 * check image. The label, badge and image start INVISIBLE rather than GONE, so they keep their
 * space and the cell does not change height when the cell later shows them. The final setters give
 * the cell references to each view, so it can update them without searching its children.
 */
package com.wz.caldroid;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefaultDayViewAdapter implements DayViewAdapter {

    @Override
    public void makeCellView(CalendarCellView parent) {


        LinearLayout linearLayout_date = new LinearLayout(parent.getContext());
        LinearLayout.LayoutParams params_date = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_date.setOrientation(LinearLayout.VERTICAL);
        linearLayout_date.setGravity(Gravity.CENTER);
        // setMargins takes pixels, not dp, so the 3-pixel gap looks smaller on denser screens.
        params_date.setMargins(3, 3, 3, 3);




        TextView is_Shut_vacationTextView = new TextView(new ContextThemeWrapper(parent.getContext(),R.style.CalendarCell_ting));

        LinearLayout linearLayout_ting = new LinearLayout(parent.getContext());
        LinearLayout.LayoutParams params_ting = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_ting.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_ting.setGravity(Gravity.CENTER);
        // A 10-pixel left margin offsets the row, so the label and badge sit slightly right of
        // centre.
        params_ting.setMargins(10, 0, 0, 0);

        //今天
        TextView todayTextView = new TextView(new ContextThemeWrapper(parent.getContext(),
                R.style.CalendarCell_ting));
        // Duplicating parent state lets this view take its drawable state from its row container
        // rather than tracking its own.
        todayTextView.setDuplicateParentStateEnabled(true);


        todayTextView.setText("今天");
        todayTextView.setTextColor(Color.parseColor("#409DFE"));
        todayTextView.setVisibility(View.INVISIBLE);
        todayTextView.setGravity(Gravity.CENTER);
        // setTextSize with one argument uses sp, so 8 here scales with the user's font setting.
        todayTextView.setTextSize(8);
        linearLayout_ting.addView(todayTextView);


        LinearLayout.LayoutParams params_ting_i = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 6-pixel left margin separates the badge from the today label in the same row.
        params_ting_i.setMargins(6, 0, 0, 0);
        is_Shut_vacationTextView.setLayoutParams(params_ting_i);
        is_Shut_vacationTextView.setText("停");
        is_Shut_vacationTextView.setTextColor(Color.parseColor("#FFFFFF"));
        is_Shut_vacationTextView.setVisibility(View.INVISIBLE);
        is_Shut_vacationTextView.setTextSize(8);
        is_Shut_vacationTextView.setBackgroundResource(R.drawable.builder_diary_item_stop_bg);
        is_Shut_vacationTextView.setPadding(3, 1, 3, 1);
        linearLayout_ting.addView(is_Shut_vacationTextView);


        linearLayout_date.addView(linearLayout_ting, params_ting);


        TextView dayOfMonthTextView = new TextView(new ContextThemeWrapper(parent.getContext(),
                R.style.CalendarCell_CalendarDate));
        dayOfMonthTextView.setDuplicateParentStateEnabled(true);
        TextPaint type = dayOfMonthTextView.getPaint();
        //设置字体为粗体
        type.setFakeBoldText(true);
        linearLayout_date.addView(dayOfMonthTextView);

        LinearLayout.LayoutParams params_yes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView is_ImageView = new ImageView(parent.getContext());
        is_ImageView.setBackgroundResource(R.drawable.imageview_yes);
        is_ImageView.setVisibility(View.INVISIBLE);
        // The image has a background but no source, so its size comes from the drawable's own size
        // under WRAP_CONTENT.
        linearLayout_date.addView(is_ImageView, params_yes);

        parent.addView(linearLayout_date, params_date);

        // These setters must run after the views are built; the cell only holds the references and
        // does not create them itself.
        parent.setDayOfMonthTextView(dayOfMonthTextView);
        parent.setTodayTextView(todayTextView);
        parent.setis_Shut_vacationTextView(is_Shut_vacationTextView);
        parent.setIs_ImageView(is_ImageView);
    }


}
