/*
 * Pairs an int type with a JSON object for one modification record; both are fixed at construction
 * and read back only through the getters.
 */
package com.fenlenor.tjej.project.survey.data;

import org.json.JSONObject;

/**
 * 勘测/施工 - 修改记录Bean类
 */
public class SurveyModifyData {

    int type;
    JSONObject jsonObject;

    public SurveyModifyData(int type, JSONObject jsonObject) {
        this.type = type;
        this.jsonObject = jsonObject;
    }

    public int getType() {
        return type;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
