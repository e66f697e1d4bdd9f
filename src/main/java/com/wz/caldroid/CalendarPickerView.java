/*
 * Shows a vertical list of month grids for a date range and keeps the selected days in a map keyed
 * by yyyy-MM-dd. init computes the months and resets the options, and the returned
 * FluentInitializer then sets options and selections, each setter redrawing the list. MonthAdapter
 * hands each month to a MonthView, which binds its 42 cells from the shared state and then runs
 * the decorators. A cell click goes through cellClickListener to onDayClicked, which updates the
 * selection, notifies the listeners and redraws.
 */
package com.wz.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A scrolling list of months, from the month of the min date to the month of the last day before
 * the max date. Days in [min, max) can be clicked: each click is reported to
 * {@link OnMyClickListener} as yyyy-MM-dd, and toggles the day's selection in the chosen
 * {@link SelectionMode}, except for the days given to
 * {@link FluentInitializer#Do_not_choose(LinkedHashMap)}, which show their mark and can't be
 * chosen.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        SINGLE, MULTIPLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnMyClickListener {
        void onMyClick(String date);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Selection keys, the today string and the blocked-day keys are matched as exact strings in
     * this form, so a caller's string must be zero-padded the same way.
     */
    private final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年M月");
    private final DayViewAdapter dayViewAdapter = new DefaultDayViewAdapter();
    private final MonthAdapter adapter = new MonthAdapter();
    private final List<Calendar> months = new ArrayList<>();
    /**
     * Holds one entry per day, in selection order; the Date values are what onDateUnselected
     * receives.
     */
    private final Map<String, Date> selectedDates = new LinkedHashMap<>();
    private List<CalendarCellDecorator> decorators = Collections.emptyList();
    private Calendar minCal;
    private Calendar maxCal;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private int type;
    private Context cellContext;
    private String today;
    private Map<String, String> doNotChoose = Collections.emptyMap();
    private OnDateSelectedListener dateListener;
    private OnMyClickListener myClickListener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellContext = context;
        setAdapter(adapter);
    }

    /**
     * Replaces the list. On each later bind, every decorator runs on every day cell, in list
     * order.
     */
    public void setDecorators(List<CalendarCellDecorator> decorators) {
        this.decorators = decorators;
        adapter.notifyDataSetChanged();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        myClickListener = listener;
    }

    /**
     * Shows the months from minDate up to maxDate (exclusive) and clears the earlier settings.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        // Both bounds are cut to local midnight, so the range compares whole days: minDate's day
        // is in range and maxDate's day is not.
        minCal = dayOf(minDate);
        maxCal = dayOf(maxDate);
        selectionMode = SelectionMode.SINGLE;
        type = 0;
        today = null;
        doNotChoose = Collections.emptyMap();
        selectedDates.clear();
        months.clear();
        // last is the final day in range, so a max on the 1st of a month leaves that month out of
        // the list.
        Calendar last = (Calendar) maxCal.clone();
        last.add(Calendar.DAY_OF_MONTH, -1);
        // Months are stepped from the first of min's month. If max is not after min, the list is
        // empty or holds only min's month, with no day in range.
        Calendar month = (Calendar) minCal.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (!month.after(last)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public class FluentInitializer {

        /**
         * init resets the mode to SINGLE, so call this before withSelectedDate; otherwise each
         * withSelectedDate clears the one before it.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            return refresh();
        }

        /**
         * Type 1 shows the check image on the selected days.
         */
        public FluentInitializer setType(int calendarType) {
            type = calendarType;
            return refresh();
        }

        /** The context the month views are built with. */
        public FluentInitializer Context(Context context) {
            // Only month views built after this call use the new context; recycled views keep the
            // context they were built with.
            cellContext = context;
            return refresh();
        }

        /** The day (yyyy-MM-dd) labelled 今天. */
        public FluentInitializer mToday(String date) {
            today = date;
            return refresh();
        }

        /** Days (yyyy-MM-dd) that show their value as a mark and can't be chosen. */
        public FluentInitializer Do_not_choose(LinkedHashMap<String, String> dateMap) {
            // The field refers to the caller's map, so later changes to that map show at the next
            // redraw.
            doNotChoose = dateMap;
            return refresh();
        }

        /** Selects the date if it is in range, and scrolls to its month. */
        public FluentInitializer withSelectedDate(Date date) {
            // A date outside the range is not selected, but its month is still scrolled to if it
            // is listed. This path does not check the blocked days, so it can select a day that a
            // click cannot choose.
            Calendar day = dayOf(date);
            if (inRange(day)) {
                if (selectionMode == SelectionMode.SINGLE) {
                    selectedDates.clear();
                }
                selectedDates.put(keyFormat.format(day.getTime()), day.getTime());
            }
            for (int i = 0; i < months.size(); i++) {
                Calendar month = months.get(i);
                if (month.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                        && month.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                    setSelection(i);
                }
            }
            return refresh();
        }

        private FluentInitializer refresh() {
            adapter.notifyDataSetChanged();
            return this;
        }
    }

    private static Calendar dayOf(Date date) {
        // Uses the default time zone, so the same Date may fall on a different day in another
        // zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private boolean inRange(Calendar day) {
        return !day.before(minCal) && day.before(maxCal);
    }

    private void onDayClicked(Date date) {
        String key = keyFormat.format(date);
        // A blocked day changes no selection and causes no redraw, yet it still reaches the click
        // listener below.
        if (!doNotChoose.containsKey(key)) {
            // In SINGLE mode a click on the selected day keeps it selected; only MULTIPLE toggles
            // it off.
            if (selectedDates.containsKey(key)) {
                if (selectionMode == SelectionMode.MULTIPLE) {
                    selectedDates.remove(key);
                    if (dateListener != null) {
                        dateListener.onDateUnselected(date);
                    }
                }
            } else {
                // The old days are copied before the map is cleared, so each gets onDateUnselected
                // while the map is already empty and before the new day's onDateSelected.
                if (selectionMode == SelectionMode.SINGLE) {
                    List<Date> old = new ArrayList<>(selectedDates.values());
                    selectedDates.clear();
                    for (Date d : old) {
                        if (dateListener != null) {
                            dateListener.onDateUnselected(d);
                        }
                    }
                }
                selectedDates.put(key, date);
                if (dateListener != null) {
                    dateListener.onDateSelected(date);
                }
            }
            adapter.notifyDataSetChanged();
        }
        if (myClickListener != null) {
            myClickListener.onMyClick(key);
        }
    }

    private final View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Date date = (Date) v.getTag();
            // Blank cells carry a null tag. Out-of-range cells keep their date and are only
            // disabled, and performClick still reaches this listener, so the range is checked
            // again here.
            if (date != null && inRange(dayOf(date))) {
                onDayClicked(date);
            }
        }
    };

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled MonthView is rebound rather than rebuilt, because its cells do not depend
            // on the month.
            MonthView monthView = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(cellContext);
            monthView.bind(months.get(position));
            return monthView;
        }
    }

    /** A month title, the week-day row and six week rows of seven cells, starting on Sunday. */
    private class MonthView extends LinearLayout {

        private final TextView title;
        private final LinearLayout[] weeks = new LinearLayout[6];
        /**
         * Six rows of seven cover any month: at most six leading blanks plus 31 days makes 37
         * cells.
         */
        private final CalendarCellView[] cells = new CalendarCellView[42];

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(16);
            title.setTextColor(Color.parseColor("#333333"));
            title.setPadding(0, 20, 0, 10);
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout header = new LinearLayout(context);
            for (String name : WEEK_DAYS) {
                TextView day = new TextView(context);
                day.setText(name);
                day.setGravity(Gravity.CENTER);
                day.setTextColor(Color.parseColor("#999999"));
                header.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            for (int w = 0; w < weeks.length; w++) {
                weeks[w] = new LinearLayout(context);
                for (int d = 0; d < 7; d++) {
                    CalendarCellView cell = new CalendarCellView(context);
                    // The adapter must hand the cell all four child views, because bindCell uses
                    // each one.
                    dayViewAdapter.makeCellView(cell);
                    cell.setOnClickListener(cellClickListener);
                    cells[w * 7 + d] = cell;
                    weeks[w].addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
                addView(weeks[w], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        void bind(Calendar month) {
            title.setText(titleFormat.format(month.getTime()));
            // Gives the number of blanks before day 1: DAY_OF_WEEK counts from SUNDAY as 1, so a
            // month that starts on a Wednesday gives offset 3.
            int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int w = 0; w < weeks.length; w++) {
                // Rows with no day become GONE. Offset 6 with 31 days covers 37 cells and shows
                // all six rows; offset 0 with 28 days shows four rows, because 4*7 is not below
                // 28.
                weeks[w].setVisibility(w * 7 < offset + days ? VISIBLE : GONE);
            }
            Calendar day = (Calendar) month.clone();
            for (int i = 0; i < cells.length; i++) {
                CalendarCellView cell = cells[i];
                // Maps the cell index to a day: with offset 3, cell 3 is day 1 and cells 0 to 2
                // are blank.
                int dayOfMonth = i - offset + 1;
                if (dayOfMonth < 1 || dayOfMonth > days) {
                    cell.setTag(null);
                    // INVISIBLE keeps each blank's width, so the days stay under their week-day
                    // columns.
                    cell.setVisibility(INVISIBLE);
                    continue;
                }
                // One calendar is reused for every day of the month; bindCell reads it at once and
                // keeps only the Date taken from it.
                day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                bindCell(cell, day);
            }
        }

        private void bindCell(CalendarCellView cell, Calendar day) {
            Date date = day.getTime();
            String key = keyFormat.format(date);
            String mark = doNotChoose.get(key);
            // Out-of-range days are disabled and dimmed to 30% alpha but still show their number
            // and marks.
            boolean enabled = inRange(day);
            boolean selected = selectedDates.containsKey(key);
            cell.setTag(date);
            cell.setVisibility(VISIBLE);
            cell.setEnabled(enabled);
            cell.setSelected(selected);
            cell.getDayOfMonthTextView().setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            cell.getDayOfMonthTextView().setAlpha(enabled ? 1f : 0.3f);
            cell.getTodayTextView().setVisibility(key.equals(today) ? VISIBLE : INVISIBLE);
            cell.getIs_Shut_vacationTextView().setVisibility(mark != null ? VISIBLE : INVISIBLE);
            if (mark != null) {
                cell.getIs_Shut_vacationTextView().setText(mark);
            }
            cell.getIs_ImageView().setVisibility(selected && type == 1 ? VISIBLE : INVISIBLE);
            // Decorators run last, so their changes override the picker's own settings for this
            // bind.
            for (CalendarCellDecorator decorator : decorators) {
                decorator.decorate(cell, date);
            }
        }
    }
}
