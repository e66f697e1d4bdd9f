package com.fenlenor.tjej.project.survey.map;

/**
 * City list callbacks: a city was picked, or the located-city row asks for a location.
 */
public interface InnerListener {
    void dismiss(int position, City data);

    void locate();
}
