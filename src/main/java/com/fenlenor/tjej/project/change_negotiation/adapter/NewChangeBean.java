package com.fenlenor.tjej.project.change_negotiation.adapter;

import com.fenlenor.tjej.imagepicker.FileBean;

import java.util.ArrayList;

/**
 * One detail item of a change order. The list of items is sent as Gson JSON, so the field names
 * are the server's keys: content, files, costs[{name, unit, quantity, amount}] — the same keys
 * the change detail answers with.
 */
public class NewChangeBean {
    private String content;
    private ArrayList<FileBean> files;
    private ArrayList<CostsBean> costs;

    public NewChangeBean(String content, ArrayList<FileBean> item_files, ArrayList<CostsBean> costs) {
        this.content = content;
        this.files = item_files;
        this.costs = costs;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<FileBean> getItem_files() {
        return files;
    }

    public void setItem_files(ArrayList<FileBean> item_files) {
        this.files = item_files;
    }

    public ArrayList<CostsBean> getCosts() {
        return costs;
    }

    /**
     * One quota cost line. amount stays null when it was not given, so Gson leaves it out.
     */
    public static class CostsBean {
        private String name;
        private String unit;
        private String quantity;
        private String amount;

        public CostsBean(String name, String unit, String quantity) {
            this.name = name;
            this.unit = unit;
            this.quantity = quantity;
        }

        public CostsBean(String name, String unit, String quantity, String amount) {
            this.name = name;
            this.unit = unit;
            this.quantity = quantity;
            this.amount = amount;
        }

        public String getName() {
            return name;
        }

        public String getUnit() {
            return unit;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getAmount() {
            return amount;
        }
    }
}
