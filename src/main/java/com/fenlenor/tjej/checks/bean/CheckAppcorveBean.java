package com.fenlenor.tjej.checks.bean;

/**
 * One step of an inspection's approval process. approve_status is one of "已发起", "已撤回",
 * "通过", "不通过", "待审批"; data is the JSON array text of the step's files ("" when none).
 */
public class CheckAppcorveBean {
    private String name;
    private String approve_status;
    private String time;
    private String opinion;
    private String data;

    public CheckAppcorveBean(String name, String approve_status, String time, String opinion, String data) {
        this.name = name;
        this.approve_status = approve_status;
        this.time = time;
        this.opinion = opinion;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getApprove_status() {
        return approve_status;
    }

    public String getTime() {
        return time;
    }

    public String getOpinion() {
        return opinion;
    }

    public String getData() {
        return data;
    }
}
