package com.fenlenor.tjej.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 长按拖动排序的GridView
 * A long press on a cell picks it up, the cell follows the finger, and on release the listener
 * gets onChange(from, to) with the picked cell's position and the position under the finger.
 * The caller reorders its own list; the grid only reports the move. The grid measures the full
 * height of all its rows, so it can sit inside a scroll view or a list row.
 */
public class DragGridView extends GridView {

    /**
     * 拖动后位置变化的回调
     */
    public interface OnChanageListener {
        /**
         * from is the picked cell's position, to the cell it was dropped on (never equal).
         */
        void onChange(int from, int to);
    }

    private OnChanageListener onChanageListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long dragResponseMS = ViewConfiguration.getLongPressTimeout();
    private final int mTouchSlop;
    private final Paint mPaint = new Paint();

    private boolean isDrag = false;
    private int mDragPosition = INVALID_POSITION;
    private View mDragView;
    private Bitmap mDragBitmap;
    private int mDownX, mDownY, mMoveX, mMoveY;
    /**
     * Touch point inside the picked cell, so the floating copy keeps its offset under the finger.
     */
    private int mOffsetX, mOffsetY;

    private final Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setAlpha(200);
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 全部展开，不滚动
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                mMoveX = mDownX;
                mMoveY = mDownY;
                mDragPosition = pointToPosition(mDownX, mDownY);
                if (mDragPosition != INVALID_POSITION) {
                    mHandler.postDelayed(mLongClickRunnable, dragResponseMS);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger that moves before the long press is a scroll or a tap, not a drag.
                if (!isDrag && (Math.abs((int) ev.getX() - mDownX) > mTouchSlop
                        || Math.abs((int) ev.getY() - mDownY) > mTouchSlop)) {
                    mHandler.removeCallbacks(mLongClickRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongClickRunnable);
                break;
        }
        if (isDrag) {
            onDragEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        if (mDragPosition == INVALID_POSITION) {
            return;
        }
        View view = getChildAt(mDragPosition - getFirstVisiblePosition());
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        isDrag = true;
        mDragView = view;
        mOffsetX = mDownX - view.getLeft();
        mOffsetY = mDownY - view.getTop();
        mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mDragBitmap));
        view.setVisibility(View.INVISIBLE);
        // The cell under the finger must not take the release as a click.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mMoveX, mMoveY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        invalidate();
    }

    private void onDragEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMoveX = (int) ev.getX();
                mMoveY = (int) ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                int from = mDragPosition;
                stopDrag();
                if (to != INVALID_POSITION && to != from && onChanageListener != null) {
                    onChanageListener.onChange(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
    }

    private void stopDrag() {
        isDrag = false;
        if (mDragView != null) {
            mDragView.setVisibility(View.VISIBLE);
            mDragView = null;
        }
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        mDragPosition = INVALID_POSITION;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 拖动中的镜像
        if (isDrag && mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mLongClickRunnable);
        if (isDrag) {
            stopDrag();
        }
        super.onDetachedFromWindow();
    }
}
