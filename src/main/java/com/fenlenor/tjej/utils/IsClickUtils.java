/*
 * Debounces clicks: ischeck returns true only if more than 800 ms have passed since its previous
 * call anywhere in the app.
 */
package com.fenlenor.tjej.utils;

public class IsClickUtils {

    /**
     * 最近一次点击的时间
     */
    private static long lastToastTime;
    private static boolean isclick;

    /**
     * 两次点击之间的最小间隔（间隔内的点击无效）
     */
    private static final long TIMES = 800;

    public static boolean ischeck() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastToastTime > TIMES) {
            isclick = true;
        }else {
            isclick = false;
        }

        // This is updated on rejected calls too, so steady rapid tapping stays blocked.
        lastToastTime = currentTimeMillis;
        return isclick;
    }
}
