/*
 * Holds one single-choice option: its text, fixed at construction, and a selected flag that
 * callers change through setSelected.
 */
package com.fenlenor.tjej.project.survey.data;

/**
 * 勘测/施工 - 单选项Bean类
 */
public class SurveyNewDx {

    boolean selected;
    String content;

    public SurveyNewDx(boolean selected, String content) {
        this.selected = selected;
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getContent() {
        return content;
    }
}
