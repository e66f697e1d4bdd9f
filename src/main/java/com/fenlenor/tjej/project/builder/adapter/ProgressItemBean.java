/*
 * Holds one gantt task's diary entry as strings: its identity and name, planned and entered
 * progress, the allowed range and the attached files. Only progress and file can be replaced after
 * construction; every other field is fixed once built.
 */
package com.fenlenor.tjej.project.builder.adapter;

import com.fenlenor.tjej.imagepicker.FileBean;

import java.util.ArrayList;

/**
 * One gantt task being filled in a diary. Progress values are integer strings; min and max bound
 * the progress that may be entered; delete_allow is "true" or "false".
 */
public class ProgressItemBean {
    private String id;
    private String name;
    private String planProgress;
    private String delete_allow;
    private String progress;
    private String min;
    private String max;
    private ArrayList<FileBean> file;

    /**
     * Stores each argument as given, with no parsing or range check, and keeps the file list by
     * reference rather than copying it.
     */
    public ProgressItemBean(String id, String name, String planProgress, String delete_allow, String progress,
                            String min, String max, ArrayList<FileBean> file) {
        this.id = id;
        this.name = name;
        this.planProgress = planProgress;
        this.delete_allow = delete_allow;
        this.progress = progress;
        this.min = min;
        this.max = max;
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlanProgress() {
        return planProgress;
    }

    public String getDelete_allow() {
        return delete_allow;
    }

    public String getProgress() {
        return progress;
    }

    /**
     * Takes the string unchanged; nothing here compares it with min or max.
     */
    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public ArrayList<FileBean> getFile() {
        return file;
    }

    /**
     * Replaces the list reference itself, so later changes to the passed list show through
     * getFile.
     */
    public void setFile(ArrayList<FileBean> file) {
        this.file = file;
    }
}
