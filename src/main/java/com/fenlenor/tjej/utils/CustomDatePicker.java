package com.fenlenor.tjej.utils;

/**
 * Holds the result callback shared by the date pickers (see CustomDatePicker_two).
 */
public class CustomDatePicker {

    public interface ResultHandler {
        /**
         * time is "yyyy-MM-dd HH:mm".
         */
        void handle(String time);
    }
}
