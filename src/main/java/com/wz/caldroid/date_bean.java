package com.wz.caldroid;

/**
 * A date (yyyy-MM-dd) with a flag, as handed to the date dialog.
 */
public class date_bean {

    public String date;
    public String flag;

    public date_bean(String date, String flag) {
        this.date = date;
        this.flag = flag;
    }
}
