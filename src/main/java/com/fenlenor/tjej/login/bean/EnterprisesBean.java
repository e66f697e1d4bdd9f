/*
 * Read-only model of the enterprise list answer; each ItemsBean pairs a numeric enterprise id with
 * its name, with getters only.
 */
package com.fenlenor.tjej.login.bean;

import java.util.List;

/**
 * Answer of api/user/enterprises/: data.items[{enterprise_id, enterprise_name}].
 */
public class EnterprisesBean {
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
            /**
             * Held as an int here, while the MQTT topic code takes the enterprise id as text.
             */
            private int enterprise_id;
            private String enterprise_name;

            public int getEnterprise_id() {
                return enterprise_id;
            }

            public String getEnterprise_name() {
                return enterprise_name;
            }
        }
    }
}
