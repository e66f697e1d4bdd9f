package com.fenlenor.tjej.project.builder.gantt.bean;

/**
 * One day cell of the horizontal gantt timeline. type is "shut", "plan_end", "today" or "";
 * content is the shutdown reason of a shut day.
 */
public class GridItem {
    private String day;
    private String type;
    private String week;
    private String date;
    private boolean isToday;
    private String content;

    public GridItem(String day, String type, String week, String date, boolean isToday, String content) {
        this.day = day;
        this.type = type;
        this.week = week;
        this.date = date;
        this.isToday = isToday;
        this.content = content;
    }

    public String getDay() {
        return day;
    }

    public String getType() {
        return type;
    }

    public String getWeek() {
        return week;
    }

    public boolean isToday() {
        return isToday;
    }

    public String getContent() {
        return content;
    }
}
