/*
 * Keeps one static list of activities shared across the process. Callers add and remove
 * activities, and finishAll finishes each one not already finishing, then empties the list.
 */
package com.fenlenor.tjej.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页管理：主页存活时登录流程只通知它刷新，不再重新打开
 */
public class MainCollectorUtil {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // The loop walks a copy, so a removeActivity call made while an activity finishes cannot
        // change the list under the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
