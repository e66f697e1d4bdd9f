package com.fenlenor.tjej.project.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project screens' name for the long-press reorder grid. All behaviour, and the nested
 * OnChanageListener, come from utils.DragGridView.
 */
public class DragGridView extends com.fenlenor.tjej.utils.DragGridView {

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
