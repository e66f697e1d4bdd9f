package com.fenlenor.tjej.main.backlog.utils;

/**
 * One module tab of the to-do list: its job type name and open count. A selected tab has square
 * corners; the tab just above it gets a rounded bottom-right corner and the tab just below a
 * rounded top-right corner.
 */
public class BacklogTabItem {
    private boolean topRightRadius;
    private boolean bottomRightRadius;
    private boolean select;
    private String name;
    private int number;

    public BacklogTabItem(boolean topRightRadius, boolean bottomRightRadius, boolean select, String name, int number) {
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.select = select;
        this.name = name;
        this.number = number;
    }

    public boolean isTopRightRadius() {
        return topRightRadius;
    }

    public void setTopRightRadius(boolean topRightRadius) {
        this.topRightRadius = topRightRadius;
    }

    public boolean isBottomRightRadius() {
        return bottomRightRadius;
    }

    public void setBottomRightRadius(boolean bottomRightRadius) {
        this.bottomRightRadius = bottomRightRadius;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
