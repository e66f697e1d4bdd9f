/*
 * Read-only model of the user answer; DataBean holds the profile of the user in the selected
 * enterprise: ids, names, phone, avatar, enterprise and oss_domain.
 */
package com.fenlenor.tjej.login.bean;

/**
 * Answer of api/user/: the user in the selected enterprise.
 */
public class UserBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Getters only; any field never assigned keeps the Java default, 0 for the three int ids and
     * null for the strings.
     */
    public static class DataBean {
        private int user_id;
        private String username;
        private String phone;
        private String avatar;
        private int enterprise_id;
        private String enterprise_name;
        private String nickname;
        private String oss_domain;
        private int enterprise_user_id;

        public int getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getPhone() {
            return phone;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getEnterprise_id() {
            return enterprise_id;
        }

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOss_domain() {
            return oss_domain;
        }

        public int getEnterprise_user_id() {
            return enterprise_user_id;
        }
    }
}
