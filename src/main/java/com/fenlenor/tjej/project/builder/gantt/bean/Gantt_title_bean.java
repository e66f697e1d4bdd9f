/*
 * Holds one month cell of the date header: its year-month label and a width that the fragment sets
 * to that month's day count times the per-day width.
 */
package com.fenlenor.tjej.project.builder.gantt.bean;

public class Gantt_title_bean {
    private  String year_month ;
    private int dp ;

    public String getYear_month() {
        return year_month;
    }

    public void setYear_month(String year_month) {
        this.year_month = year_month;
    }

    public int getDp() {
        return dp;
    }

    public void setDp(int dp) {
        this.dp = dp;
    }

    public Gantt_title_bean(String year_month,  int dp){
        this.year_month = year_month;
        this.dp = dp ;
    }

}
