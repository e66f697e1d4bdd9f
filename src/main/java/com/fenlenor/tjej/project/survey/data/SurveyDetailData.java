/*
 * Holds one row of a survey detail form. The row is an int type paired with the JSON object of
 * that row, both given at construction, and only the type can be changed afterwards.
 */
package com.fenlenor.tjej.project.survey.data;

import org.json.JSONObject;

/**
 * 勘测/施工 - 踏勘详情表单项Bean类
 */
public class SurveyDetailData {

    int type;
    JSONObject jsonObject;

    public SurveyDetailData(int type, JSONObject jsonObject) {
        this.type = type;
        this.jsonObject = jsonObject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
