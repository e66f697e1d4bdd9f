/*
 * Holds a JSON object together with a concern string; both come from the constructor, and
 * afterward only the string can be replaced.
 */
package com.fenlenor.tjej.main.project;

import org.json.JSONObject;

public class projectItem {

    JSONObject jsonObject;
    String concern;

    public void setConcern(String concern) {
        this.concern = concern;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getConcern() {
        return concern;
    }

    public projectItem(JSONObject jsonObject, String concern) {
        this.jsonObject = jsonObject;
        this.concern = concern;
    }


}
