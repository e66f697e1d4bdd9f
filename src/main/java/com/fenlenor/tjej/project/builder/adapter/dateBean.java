/*
 * A plain mutable holder for one calendar day. The constructor sets all seven fields, and each
 * field also has its own getter and setter, with no validation, defaults or derived values. The
 * boolean accessors follow the bean naming form, so setToday writes isToday and isToday() reads
 * it; likewise for isPlan and isSubmit.
 */
package com.fenlenor.tjej.project.builder.adapter;

public class dateBean {

    //日期、星期、计划表、实际表、今天、计划、提交
    String date,day,planType,realType;
    /**
     * Fields are package-private, so other classes in this package can also read or change them
     * without the accessors.
     */
    boolean isToday,isPlan,isSubmit;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getRealType() {
        return realType;
    }

    public void setRealType(String realType) {
        this.realType = realType;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean today) {
        isToday = today;
    }

    public boolean isPlan() {
        return isPlan;
    }

    public void setPlan(boolean plan) {
        isPlan = plan;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public dateBean(String date, String day, String planType, String realType, boolean isToday, boolean isPlan, boolean isSubmit) {
        this.date = date;
        this.day = day;
        this.planType = planType;
        this.realType = realType;
        this.isToday = isToday;
        this.isPlan = isPlan;
        this.isSubmit = isSubmit;
    }
}
