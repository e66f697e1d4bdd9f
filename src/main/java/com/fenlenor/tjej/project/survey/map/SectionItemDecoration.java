/*
 * Finds the rows whose section differs from the row above and reserves a 28dp band over each one.
 * It then paints a gray band with the section's label into that space. The decoration reads the
 * same list the adapter binds, so the list must be grouped by section or a letter's header
 * repeats.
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

import java.util.List;

/**
 * Draws a header band with the section's letter ("当前定位城市" for the located row) above the first
 * city of each section.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Kept by reference and read on every layout and draw, so later changes to this list, such as
     * replacing row 0, are seen without rebuilding the decoration.
     */
    private final List<City> mData;
    private final Paint mBgPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSectionHeight;
    private final int mTextPadding;

    public SectionItemDecoration(Context context, List<City> data) {
        this.mData = data;
        mBgPaint.setColor(Color.parseColor("#F5F5F5"));
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
        mSectionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        mTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }

    private boolean startsSection(int position) {
        // Rejects NO_POSITION (-1), which getChildAdapterPosition returns for views being removed,
        // and any position beyond the list.
        if (position < 0 || position >= mData.size()) return false;
        // Row 0 always starts a section. For example, sections 定位, A, A, B give headers at
        // positions 0, 1 and 3.
        return position == 0 || !mData.get(position).getSection().equals(mData.get(position - 1).getSection());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (startsSection(parent.getChildAdapterPosition(view))) {
            // The top inset pushes the row down, leaving exactly the band height that onDraw
            // fills.
            outRect.set(0, mSectionHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!startsSection(position)) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band's bottom edge sits just above the row's top margin, so the band fills the
            // inset reserved in getItemOffsets.
            int bottom = child.getTop() - params.topMargin;
            int top = bottom - mSectionHeight;
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom, mBgPaint);
            String section = mData.get(position).getSection();
            // The located row's section is the 定位 marker, so it is shown with a longer label
            // instead of the raw section text.
            String text = LocatedCity.SECTION.equals(section) ? "当前定位城市" : section;
            // Ascent is negative, so this centers the glyphs in the band. For example, with ascent
            // -12 and descent 3, the baseline lands 4.5px below the band's middle.
            float baseline = top + mSectionHeight / 2f - (metrics.ascent + metrics.descent) / 2;
            c.drawText(text, parent.getPaddingLeft() + mTextPadding, baseline, mTextPaint);
        }
    }
}
