/*
 * Plain holder for one detail-list row; each constructor fills the fields one row type needs and
 * leaves the rest at their defaults.
 */
package com.fenlenor.tjej.project.adapter;

import com.fenlenor.tjej.imagepicker.FileBean;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * One row of a detail list; type picks the row layout: 1 title/content, 2 title with files,
 * 3 address with "lng,lat" location, 4 start info, 5 finish info (JSON text in info), 6 spacer,
 * 7 title with a JSON array of project files. Colours are colour resource ids; 0 means unset.
 */
public class TextBean {
    private int type;
    /**
     * Defaults are empty strings, 0 colours, an empty list and an empty JSONArray, so the getters
     * return null only if a caller passed null.
     */
    private String title = "";
    private String content = "";
    private int titleColor = 0;
    private int contentColor = 0;
    private ArrayList<FileBean> fileBeans = new ArrayList<>();
    private String location = "";
    private String info = "";
    private JSONArray jsonArray = new JSONArray();

    /**
     * The constructor does not fix the type; the caller must pass a type whose layout reads the
     * fields set here, e.g. type 1 for title and content.
     */
    public TextBean(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public TextBean(int type, String title, int titleColor, String content, int contentColor) {
        this.type = type;
        this.title = title;
        this.titleColor = titleColor;
        this.content = content;
        this.contentColor = contentColor;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show in this row.
     */
    public TextBean(int type, String title, ArrayList<FileBean> fileBeans) {
        this.type = type;
        this.title = title;
        this.fileBeans = fileBeans;
    }

    /**
     * Example: new TextBean(3, "Address", "North gate", "116.40,39.90") gives an address row whose
     * location is longitude 116.40, latitude 39.90.
     */
    public TextBean(int type, String title, String content, String location) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.location = location;
    }

    /**
     * Only type and info are set; with type 5 the info text is JSON, and title and content stay
     * empty.
     */
    public TextBean(int type, String info) {
        this.type = type;
        this.info = info;
    }

    /**
     * Keeps the passed JSONArray itself, as with the file list.
     */
    public TextBean(int type, String title, JSONArray jsonArray) {
        this.type = type;
        this.title = title;
        this.jsonArray = jsonArray;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Boxed from the int field, so the result is never null; 0 still means no colour was chosen.
     */
    public Integer getTitleColor() {
        return titleColor;
    }

    public Integer getContentColor() {
        return contentColor;
    }

    public ArrayList<FileBean> getFileBeans() {
        return fileBeans;
    }

    public String getLocation() {
        return location;
    }

    public String getInfo() {
        return info;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }
}
