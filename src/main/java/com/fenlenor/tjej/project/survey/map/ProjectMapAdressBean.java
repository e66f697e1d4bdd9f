package com.fenlenor.tjej.project.survey.map;

/**
 * The picked address, handed back as JSON {city, latitude, longitude, value} (the map value of a
 * survey location row, as SurveyMapData writes it).
 */
public class ProjectMapAdressBean {

    private String city;
    private String latitude;
    private String longitude;
    private String value;

    public void setCity(String city) {
        this.city = city;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
