package com.wz.caldroid;

/**
 * Builds the views of one day cell and hands them to the cell through its setters.
 */
public interface DayViewAdapter {

    void makeCellView(CalendarCellView parent);
}
