package com.fenlenor.tjej.checks.bean;

/**
 * One row of the inspection detail list: type selects the row layout, data is the row's JSON.
 */
public class CheckDetailBean {
    private int type;
    private String data;

    public CheckDetailBean(int type, String data) {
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
