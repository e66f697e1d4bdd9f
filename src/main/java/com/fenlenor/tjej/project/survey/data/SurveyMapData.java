/*
 * Holds one map-location entry of a survey form: city, latitude, longitude and value, all as
 * strings set only through the constructor.
 */
package com.fenlenor.tjej.project.survey.data;

/**
 * 勘测/施工 - 地图形式Bean类
 */
public class SurveyMapData {

    String city;
    String latitude;
    String longitude;
    String value;

    public SurveyMapData(String city, String latitude, String longitude, String value) {
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.value = value;
    }
}
