/*
 * Declares a single callback that takes a message string and an integer type.
 */
package com.fenlenor.tjej.main.interf;

public interface IFragmentCallback {
    void sendMsgToActivity(String msg,int type);
}
