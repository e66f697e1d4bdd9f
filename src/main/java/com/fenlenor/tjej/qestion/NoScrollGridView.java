/*
 * GridView that measures to the full height of its content, so it does not scroll on its own, and
 * can hand taps on empty space to a listener. onTouchEvent uses the default handling unless a
 * listener is set, in which case an ACTION_UP that lands on no item goes to it.
 */
package com.fenlenor.tjej.qestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 1.处理GridView 点击事件
 * 2.禁止滑动
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size the 30 size bits of a MeasureSpec can hold;
        // AT_MOST with it lets the grid take its whole content height.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 处理GridView点击事件接口
     *
     * @see #pointToPosition(int, int)
     * @see #onTouchEvent(MotionEvent)
     */
    OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public void setOnTouchInvalidPositionListener(
            OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    /**
     * 处理GridView点击事件接口
     */
    public interface OnTouchInvalidPositionListener {
        /**
         * 点击位置没有item时调用，返回值作为onTouchEvent的结果
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    /**
     * 处理GridView点击事件
     *
     * @see #pointToPosition(int, int)
     * @see #onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no listener, touch handling is plain GridView behaviour.
        if (mTouchInvalidPosListener == null) {
            return super.onTouchEvent(ev);
        }
        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // -1 is the INVALID_POSITION returned when no item lies under the point.
            if (pointToPosition((int) ev.getX(), (int) ev.getY()) == -1) {
                // 点击位置没有item，交给监听处理
                super.onTouchEvent(ev);
                // super still handles the event so the grid's touch state ends cleanly; the
                // listener's return value becomes the result.
                return mTouchInvalidPosListener.onTouchInvalidPosition(ev
                        .getActionMasked());
            }
        }
        return super.onTouchEvent(ev);
    }

}
