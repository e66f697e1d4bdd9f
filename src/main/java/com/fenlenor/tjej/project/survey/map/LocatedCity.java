package com.fenlenor.tjej.project.survey.map;

/**
 * 定位城市: the first row of the city list, in its own "定位" section.
 */
public class LocatedCity extends City {

    public static final String SECTION = "定位";

    public LocatedCity(String name, String province, String code) {
        super(name, province, SECTION, code);
    }

    @Override
    public String getSection() {
        return SECTION;
    }
}
