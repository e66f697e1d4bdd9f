package com.fenlenor.tjej.project.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project screens' name for the full-height grid; the behaviour is qestion.NoScrollGridView's.
 */
public class NoScrollGridView extends com.fenlenor.tjej.qestion.NoScrollGridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
