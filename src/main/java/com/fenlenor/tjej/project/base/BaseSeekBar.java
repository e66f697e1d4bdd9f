package com.fenlenor.tjej.project.base;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar that also reports where its thumb is, so a label can follow it. indicatorX is the
 * thumb's left edge in this view's coordinates (px). The listener also hears the current progress
 * once the bar has been laid out, so the label is placed before the first touch.
 */
public class BaseSeekBar extends AppCompatSeekBar {

    public interface OnIndicatorSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, float indicatorX);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private OnIndicatorSeekBarChangeListener mIndicatorListener;

    public BaseSeekBar(Context context) {
        super(context);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(OnIndicatorSeekBarChangeListener listener) {
        mIndicatorListener = listener;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mIndicatorListener != null) {
                    mIndicatorListener.onProgressChanged(seekBar, progress, getIndicatorX());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mIndicatorListener != null) {
                    mIndicatorListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mIndicatorListener != null) {
                    mIndicatorListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        // After layout the thumb position is known; report the current progress once.
        post(this::notifyIndicator);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::notifyIndicator);
    }

    private void notifyIndicator() {
        if (mIndicatorListener != null) {
            mIndicatorListener.onProgressChanged(this, getProgress(), getIndicatorX());
        }
    }

    /**
     * Left edge of the thumb, e.g. progress 50 of 100 on a 200 px track with a 20 px thumb gives
     * paddingLeft + 100 - 10.
     */
    private float getIndicatorX() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        float scale = getMax() > 0 ? (float) getProgress() / getMax() : 0f;
        Drawable thumb = getThumb();
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        if (thumb != null) {
            Rect bounds = thumb.getBounds();
            if (bounds.width() > 0) {
                thumbWidth = bounds.width();
            }
        }
        float x = getPaddingLeft() + available * scale - thumbWidth / 2f;
        return Math.max(0f, x);
    }
}
