package com.fenlenor.tjej.project.builder.adapter;

/**
 * One row of the diary detail list. type: 1 title, 2 section (tag names the section), 3 gantt
 * row, 4 shutdown reason, 5 placeholder, 6 comment (tag is its index, created_uid the diary
 * author's enterprise user id). content is the row's text or JSON.
 */
public class DiaryDetailsBean {
    private int type;
    private String content = "";
    private String tag = "";
    private String created_uid = "";

    public DiaryDetailsBean(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public DiaryDetailsBean(int type, String content, String tag) {
        this.type = type;
        this.content = content;
        this.tag = tag;
    }

    public DiaryDetailsBean(int type, String content, String tag, String created_uid) {
        this.type = type;
        this.content = content;
        this.tag = tag;
        this.created_uid = created_uid;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public String getCreated_uid() {
        return created_uid;
    }
}
