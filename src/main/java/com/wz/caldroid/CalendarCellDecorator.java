package com.wz.caldroid;

import java.util.Date;

/**
 * Gets each day cell after the calendar has bound it, to change its look further.
 */
public interface CalendarCellDecorator {

    void decorate(CalendarCellView cellView, Date date);
}
