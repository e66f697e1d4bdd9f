/*
 * Pairs a month label with its list of dateBean days. The list is stored as given, not copied, so
 * later changes made through either reference are shared.
 */
package com.fenlenor.tjej.project.builder.adapter;

import java.util.ArrayList;

public class monthBean {
    //月份、日期
    String month;
    ArrayList<dateBean> arrayList;

    public monthBean(String month, ArrayList<dateBean> arrayList) {
        this.month = month;
        this.arrayList = arrayList;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public ArrayList<dateBean> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<dateBean> arrayList) {
        this.arrayList = arrayList;
    }
}
