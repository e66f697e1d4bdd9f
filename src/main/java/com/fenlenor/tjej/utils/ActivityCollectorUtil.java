/*
 * Keeps one static list of activities; finishAll calls finish on each one not already finishing,
 * then empties the list.
 */
package com.fenlenor.tjej.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面管理：BaseActivity 创建时加入，销毁时移除；finishAll 关闭全部
 */
public class ActivityCollectorUtil {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Looping over a copy keeps the loop valid if removeActivity changes the list meanwhile.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
