/*
 * Holds one entry of a survey form's change history: which record, tab and form item changed, the
 * field's name and value type, the content before and after, and the reason given. The
 * eight-argument constructor fills all of these; the four-argument one fills only the field name,
 * value type and before/after content; the one-argument one sets just value. Only the field name,
 * value type, before/after content and value have setters, so the record, tab, item id and reason
 * are fixed once constructed.
 */
package com.fenlenor.tjej.project.survey.data;

/**
 * 勘测/施工 - 勘测表单操作（历史记录-Item）
 */
public class SurveyProjectSetSurveyLog_Data {
    String survey_id; //记录id
    String tab_name;
    String form_item_id; //表单id
    String field_name;
    String field_value_type;
    String before_content;
    String after_content;
    String reason;

    /**
     * value is independent of the history fields and is set only by the one-argument constructor
     * or setValue.
     */
    String value;

    public SurveyProjectSetSurveyLog_Data(String survey_id, String tab_name, String form_item_id, String field_name, String field_value_type, String before_content, String after_content, String reason) {
        this.survey_id = survey_id;
        this.tab_name = tab_name;
        this.form_item_id = form_item_id;
        this.field_name = field_name;
        this.field_value_type = field_value_type;
        this.before_content = before_content;
        this.after_content = after_content;
        this.reason = reason;
    }

    public SurveyProjectSetSurveyLog_Data(String field_name, String field_value_type, String before_content, String after_content) {
        this.field_name = field_name;
        this.field_value_type = field_value_type;
        this.before_content = before_content;
        this.after_content = after_content;
    }

    public String getReason() {
        return reason;
    }

    public String getForm_item_id() {
        return form_item_id;
    }

    public String getField_name() {
        return field_name;
    }

    public String getField_value_type() {
        return field_value_type;
    }

    public String getBefore_content() {
        return before_content;
    }

    public String getAfter_content() {
        return after_content;
    }


    public SurveyProjectSetSurveyLog_Data(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public void setField_value_type(String field_value_type) {
        this.field_value_type = field_value_type;
    }

    public void setBefore_content(String before_content) {
        this.before_content = before_content;
    }

    public void setAfter_content(String after_content) {
        this.after_content = after_content;
    }
}
