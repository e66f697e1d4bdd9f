/*
 * Holds a project's global id and name as two plain string properties, with no validation or
 * conversion in the getters or setters.
 */
package com.fenlenor.tjej.main.message;

public class MessageProBean {
    private String global_project_id;
    private String project_name;

    public String getGlobal_project_id() {
        return global_project_id;
    }

    public void setGlobal_project_id(String global_project_id) {
        this.global_project_id = global_project_id;
    }


    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }
}
