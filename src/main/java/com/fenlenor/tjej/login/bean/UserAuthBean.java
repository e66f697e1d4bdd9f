package com.fenlenor.tjej.login.bean;

/**
 * Answer of api/user/auth/: data is the permission bit mask.
 */
public class UserAuthBean {
    private long data;

    public long getData() {
        return data;
    }
}
