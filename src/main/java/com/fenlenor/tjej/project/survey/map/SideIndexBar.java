/*
 * Splits the view's usable height into 27 equal slots (定位 plus the 26 letters) and maps a touch's
 * y position onto one of them. It highlights the touched slot and notifies the listener only when
 * the slot changes, and lifting or cancelling the touch clears the highlight. Drawing and touch
 * handling both use itemHeight, so a touch hits exactly the letter drawn there. The caller
 * supplies the navigation bar height through setNavigationBarHeight.
 */
package com.fenlenor.tjej.project.survey.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市索引栏: "定位" and A-Z stacked top to bottom; touching or sliding over a letter reports it.
 * The letters share the view's height less the navigation bar's, so none sits under a bar that
 * overlays the window.
 */
public class SideIndexBar extends View {

    private static final String[] INDEX_ITEMS = {LocatedCity.SECTION, "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNavigationBarHeight;
    /**
     * -1 means no slot is touched; any other value is 0 to 26 and is drawn in the highlight color.
     */
    private int mCurrentIndex = -1;
    private OnIndexTouchedChangedListener mListener;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNavigationBarHeight(int height) {
        this.mNavigationBarHeight = height;
        invalidate();
    }

    public void setOnIndexChangedListener(OnIndexTouchedChangedListener listener) {
        this.mListener = listener;
    }

    private float itemHeight() {
        // Clamped at zero, so a view shorter than the bar gives zero-height slots instead of
        // negative ones. For example, 1080px tall minus a 108px bar gives 972 / 27 = 36px per
        // slot.
        return Math.max(getHeight() - mNavigationBarHeight, 0) / (float) INDEX_ITEMS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // The same offset within a slot applies to every slot, so each letter is vertically
        // centered in its own band.
        float baseline = itemHeight / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < INDEX_ITEMS.length; i++) {
            mPaint.setColor(i == mCurrentIndex ? Color.parseColor("#3171F1") : Color.parseColor("#666666"));
            canvas.drawText(INDEX_ITEMS[i], getWidth() / 2f, itemHeight * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = itemHeight();
                // With zero-height slots, before layout or when the bar takes all the height, the
                // division below cannot find a slot, so the touch is consumed and nothing is
                // reported.
                if (itemHeight <= 0) return true;
                // Clamped to 0..26, so a finger slid above the top or below the bottom keeps the
                // end slot. For example, y = 100 with 36px slots gives index 2, "B".
                int index = Math.min(Math.max((int) (event.getY() / itemHeight), 0), INDEX_ITEMS.length - 1);
                // Only a change of slot calls the listener, so sliding within one letter does not
                // report it again.
                if (index != mCurrentIndex) {
                    mCurrentIndex = index;
                    invalidate();
                    if (mListener != null) mListener.onIndexChanged(INDEX_ITEMS[index], index);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the index also means the next touch on the same letter counts as a
                // change and is reported again.
                mCurrentIndex = -1;
                invalidate();
                return true;
        }
        // Actions other than down, move, up and cancel fall back to View's own handling.
        return super.onTouchEvent(event);
    }

    public interface OnIndexTouchedChangedListener {
        void onIndexChanged(String index, int position);
    }
}
