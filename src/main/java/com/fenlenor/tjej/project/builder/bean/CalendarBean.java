/*
 * Nests DataBean and ItemsBean to mirror the calendar answer's JSON shape; only getters exist, so
 * nothing here builds or changes the values.
 */
package com.fenlenor.tjej.project.builder.bean;

import java.util.List;

/**
 * Answer of api/daily/construction/calendar: data.items[{date "yyyy-MM-dd", status[tags]}].
 */
public class CalendarBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private String date;
            /**
             * One date can carry several status tags, so this is a list rather than a single
             * string.
             */
            private List<String> status;

            public String getDate() {
                return date;
            }

            public List<String> getStatus() {
                return status;
            }
        }
    }
}
