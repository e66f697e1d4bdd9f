package com.fenlenor.tjej.project.engineering;

/**
 * One engineering method (a leaf of the method tree): its id and name.
 */
public class EngineerBean {
    private String id;
    private String name;

    public EngineerBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
