package com.fenlenor.tjej.qestion.bean;

import java.io.Serializable;

/**
 * A picked person: enterprise user id and display name. Lists of them travel between screens as
 * Serializable extras.
 */
public class SelectPerson implements Serializable {
    private int user_id;
    private String name;

    public SelectPerson(int user_id, String name) {
        this.user_id = user_id;
        this.name = name;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }
}
