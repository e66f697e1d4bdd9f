/*
 * Immutable event object: the tab index is set once in the constructor and only read afterwards.
 */
package com.fenlenor.tjej.login.bean;

/**
 * EventBus 事件：重新登录或切换企业后，主页从 position 所指的标签重建
 */
public class ReLoginEventbus {
    private int position;

    public ReLoginEventbus(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
