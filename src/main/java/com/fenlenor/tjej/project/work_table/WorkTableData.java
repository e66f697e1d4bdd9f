package com.fenlenor.tjej.project.work_table;

import java.util.ArrayList;

/**
 * One group of the work table: a title and its module items.
 */
public class WorkTableData {
    private String title;
    private ArrayList<Item> list;

    public WorkTableData(String title, ArrayList<Item> list) {
        this.title = title;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Item> getList() {
        return list;
    }

    /**
     * A module: its name, and its id (a server module id such as "117", or a local key such as
     * "待办事项") that WorkTableJump maps to a route.
     */
    public static class Item {
        private String name;
        private String id;

        public Item(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}
