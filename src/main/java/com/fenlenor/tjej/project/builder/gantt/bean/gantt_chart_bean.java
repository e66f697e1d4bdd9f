/*
 * Carries one Gantt item row: the item's JSON text and its horizontal start offset. The fragment
 * computes that offset as the index of the item's start date in the date range times the per-day
 * width; for example, the third date at 60 per day gives 120.
 */
package com.fenlenor.tjej.project.builder.gantt.bean;

public class gantt_chart_bean {
    private  String json ; //甘特图条目json
    private int dp ;//偏移量 第一个位置の偏移量

    private String name;
    private boolean isTitle;


    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getDp() {
        return dp;
    }

    public void setDp(int dp) {
        this.dp = dp;
    }

    public gantt_chart_bean(String json, int dp){
        this.json = json ;
        this.dp = dp ;
    }

    /**
     * BuilderProgressFragment builds its rows with the two-argument constructor, so for those rows
     * name stays null and isTitle stays false.
     */
    public gantt_chart_bean(String json, int dp, String name, boolean isTitle){
        this.json = json ;
        this.dp = dp ;
        this.name= name;
        this.isTitle = isTitle;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }
}
