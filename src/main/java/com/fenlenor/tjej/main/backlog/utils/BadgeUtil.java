/*
 * Shows a red number badge with a white stroke on the given view. It reuses one shared QBadgeView,
 * created on the first call and rebound to each later target.
 */
package com.fenlenor.tjej.main.backlog.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import q.rorbin.badgeview.QBadgeView;

public class BadgeUtil {
    public static QBadgeView mQBadgeStrokeOffset;
    public static void setBadgeStrokeOffset(Context context , View view, int num) {
        // Only the first call's context builds the badge; later calls ignore their context
        // argument.
        if(mQBadgeStrokeOffset == null)
            mQBadgeStrokeOffset = new QBadgeView(context);

        mQBadgeStrokeOffset.bindTarget(view);
        mQBadgeStrokeOffset.setBadgeNumber(num);
        mQBadgeStrokeOffset.setShowShadow(false);
        mQBadgeStrokeOffset.stroke(Color.parseColor("#FFFFFF"), 1, true);

        mQBadgeStrokeOffset.setBadgeBackgroundColor(Color.parseColor("#FF5050"));


    }
}
