package com.fenlenor.tjej.qestion.bean;

/**
 * One row of a problem or disclosure detail list: type selects the row layout, data is the
 * row's JSON.
 */
public class QuestDetailBean {
    private int type;
    private String data;

    public QuestDetailBean(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
