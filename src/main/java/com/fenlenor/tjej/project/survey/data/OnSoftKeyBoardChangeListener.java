/*
 * Callbacks an implementer receives when the soft keyboard is shown or hidden.
 */
package com.fenlenor.tjej.project.survey.data;

/**
 * 监听软键盘显示/隐藏
 */
public interface OnSoftKeyBoardChangeListener {

    void keyBoardShow();

    void keyBoardHide();

}
