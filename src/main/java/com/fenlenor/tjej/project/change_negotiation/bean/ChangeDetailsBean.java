/*
 * Holds one entry of change details for display. Each entry has an int type paired with either a
 * JSON object or a title string, plus optional extra fields. Each constructor fills only some
 * fields, and the rest keep Java defaults (0 for ints, null for references). Readers must
 * therefore know which constructor built an instance before relying on a field.
 */
package com.fenlenor.tjej.project.change_negotiation.bean;

import org.json.JSONObject;

public class ChangeDetailsBean {

    /**
     * whichApprove_status is set only by the six-argument constructor or its setter, so other
     * constructors leave it at 0.
     */
    int type, which,whichApprove_status;

    public int getWhichApprove_status() {
        return whichApprove_status;
    }

    public void setWhichApprove_status(int whichApprove_status) {
        this.whichApprove_status = whichApprove_status;
    }

    String title;
    JSONObject jsonObject;
    String revocation;
    String created_at;

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * This is the only constructor that sets revocation, created_at and whichApprove_status; title
     * stays null.
     */
    public ChangeDetailsBean(int type, JSONObject jsonObject, int which, String revocation,String created_at,int whichApprove_status){
        this.type = type;
        this.jsonObject = jsonObject;
        this.which = which;
        this.revocation = revocation;
        this.created_at = created_at;
        this.whichApprove_status = whichApprove_status;
    }

    public String getRevocation() {
        return revocation;
    }

    public void setRevocation(String revocation) {
        this.revocation = revocation;
    }

    public ChangeDetailsBean(int type, JSONObject jsonObject){
        this.type = type;
        this.jsonObject = jsonObject;
    }
    /**
     * Sets a title instead of a JSON object, so getJsonObject returns null for instances built
     * this way.
     */
    public ChangeDetailsBean(int type, String title){
        this.type = type;
        this.title = title;
    }
    public ChangeDetailsBean(int type, JSONObject jsonObject, int which){
        this.type = type;
        this.jsonObject = jsonObject;
        this.which = which;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWhich() {
        return which;
    }

    public void setWhich(int which) {
        this.which = which;
    }
}
