/*
 * Converts dp to px by screen density, rounded: 10 dp at density 2.75 gives 28.
 */
package com.fenlenor.tjej.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtils {

    public int dip2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
