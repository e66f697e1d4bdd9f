/*
 * Mirrors the getdefaultgantts answer: data holds items, and each item is one planned gantt task
 * with its id, full name, planned and real progress, the min and max bounds and its plan nature.
 * Only getters exist, so code can read these values but not change them.
 */
package com.fenlenor.tjej.project.builder.bean;

import java.util.List;

/**
 * Answer of api/daily/construction/getdefaultgantts: the gantt tasks planned on a date.
 * Progress values are whole percentages.
 */
public class DefaultGantts {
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
            private int gantt_id;
            private String full_name;
            private int plan_progress;
            private int real_progress;
            /**
             * The bounds are ints here, while ProgressItemBean holds the same kind of bounds as
             * strings, so moving a task from one to the other needs a conversion.
             */
            private int min;
            private int max;
            private String plan_nature;

            public int getGantt_id() {
                return gantt_id;
            }

            public String getFull_name() {
                return full_name;
            }

            public int getPlan_progress() {
                return plan_progress;
            }

            public int getReal_progress() {
                return real_progress;
            }

            public int getMin() {
                return min;
            }

            public int getMax() {
                return max;
            }

            public String getPlan_nature() {
                return plan_nature;
            }
        }
    }
}
