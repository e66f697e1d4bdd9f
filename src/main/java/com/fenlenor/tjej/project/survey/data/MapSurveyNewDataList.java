/*
 * Pairs two lists of SurveyNewData for a survey form: the full item list and a yes_condition list.
 * The constructor and setters store the given lists by reference without copying, so later changes
 * to those lists show through the getters.
 */
package com.fenlenor.tjej.project.survey.data;

import java.util.List;

/**
 * 勘测/施工 - 勘测表单Bean类嵌套yes_condition
 */
public class MapSurveyNewDataList {
    List<SurveyNewData> surveyNewData;
    List<SurveyNewData> yes_condition;

    public MapSurveyNewDataList(List<SurveyNewData> surveyNewData, List<SurveyNewData> yes_condition) {
        this.surveyNewData = surveyNewData;
        this.yes_condition = yes_condition;
    }

    public List<SurveyNewData> getSurveyNewData() {
        return surveyNewData;
    }

    public void setSurveyNewData(List<SurveyNewData> surveyNewData) {
        this.surveyNewData = surveyNewData;
    }

    public List<SurveyNewData> getYes_condition() {
        return yes_condition;
    }

    public void setYes_condition(List<SurveyNewData> yes_condition) {
        this.yes_condition = yes_condition;
    }
}
