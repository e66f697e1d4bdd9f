/*
 * Reserves one pixel under every list row and paints a light gray line into that gap. The line
 * starts 16dp plus the list's left padding from the left edge and ends at the right padding edge.
 */
package com.fenlenor.tjej.project.survey.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line under each row of a vertical list, indented like the row text.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    /**
     * Given in raw pixels, not dp, so the line is one physical pixel thick on every screen
     * density.
     */
    private final int mDividerHeight = 1;
    private final int mLeftPadding;

    public DividerItemDecoration(Context context) {
        mPaint.setColor(Color.parseColor("#DCDCDC"));
        mLeftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This gap is where onDraw paints; without the reserved inset, the line would sit under
        // the next row, which is drawn after the decoration.
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Converts 16dp to pixels in the constructor and adds it here, e.g. about 48px on a 3x
        // screen plus the list padding.
        int left = parent.getPaddingLeft() + mLeftPadding;
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are visited, so only rows on screen get a line.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starts below the child's bottom margin, which is where the inset added in
            // getItemOffsets begins.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + mDividerHeight, mPaint);
        }
    }
}
