package com.fenlenor.tjej.qestion.bean;

/**
 * One row of the people/enterprise picker: whether it is ticked, and the row's JSON.
 */
public class QuestSelectBean {
    private boolean select;
    private String data;

    public QuestSelectBean(boolean select, String data) {
        this.select = select;
        this.data = data;
    }

    public boolean isSelect() {
        return select;
    }

    public String getData() {
        return data;
    }
}
