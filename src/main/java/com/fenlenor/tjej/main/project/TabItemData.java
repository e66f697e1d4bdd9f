package com.fenlenor.tjej.main.project;

/**
 * One project-list tab or filter entry: shown content, its count text, the filter value sent to
 * the server, and whether it is selected.
 */
public class TabItemData {
    private boolean select;
    private String content;
    private String number;
    private String value;

    public TabItemData(boolean select, String content, String number, String value) {
        this.select = select;
        this.content = content;
        this.number = number;
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getContent() {
        return content;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValue() {
        return value;
    }
}
