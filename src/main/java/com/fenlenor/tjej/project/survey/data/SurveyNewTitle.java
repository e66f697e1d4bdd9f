/*
 * Holds one tab title: a name fixed at construction and a state number that callers move forward
 * with setState as the tab's progress changes.
 */
package com.fenlenor.tjej.project.survey.data;

/**
 * 勘测/施工 - 页签标题Bean类
 * state: 1 not reached, 2 current, 3 complete.
 */
public class SurveyNewTitle {

    String name;
    int state;

    public SurveyNewTitle(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
