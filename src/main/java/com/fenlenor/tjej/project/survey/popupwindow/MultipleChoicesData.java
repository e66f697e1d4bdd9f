/*
 * Holds one option of a multiple-choice list: its text, fixed at construction, and a selected
 * flag. The popup sets that flag from the current value and flips it on each tap.
 */
package com.fenlenor.tjej.project.survey.popupwindow;

/**
 * 勘测/施工 - 多选项Bean类
 */
public class MultipleChoicesData {

    String content;
    boolean selected;

    public MultipleChoicesData(String content, boolean selected) {
        this.content = content;
        this.selected = selected;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
