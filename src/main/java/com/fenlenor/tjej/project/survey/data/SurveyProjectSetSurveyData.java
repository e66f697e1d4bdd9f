/*
 * Carries one form item's value for a survey edit, keyed by form_item_id, with optional blue_value
 * and is_blue, and a reason set afterwards.
 */
package com.fenlenor.tjej.project.survey.data;

/**
 * 勘测/施工 - 勘测表单操作Bean类
 */
public class SurveyProjectSetSurveyData {

    String form_item_id;
    String value;
    String blue_value;
    String is_blue;
    String reason;

    public SurveyProjectSetSurveyData(String form_item_id, String value, String blue_value, String is_blue) {
        this.form_item_id = form_item_id;
        this.value = value;
        this.blue_value = blue_value;
        this.is_blue = is_blue;
    }

    /**
     * Leaves blue_value, is_blue and reason null; only setReason fills reason later.
     */
    public SurveyProjectSetSurveyData(String form_item_id, String value) {
        this.form_item_id = form_item_id;
        this.value = value;
    }


    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getForm_item_id() {
        return form_item_id;
    }
}
