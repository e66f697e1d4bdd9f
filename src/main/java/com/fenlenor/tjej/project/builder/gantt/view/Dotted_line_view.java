/*
 * Draws one dashed line along the top edge of the view when it is wider than tall, or else along
 * its left edge. onSizeChanged records the size, onDraw rebuilds the path from that size on every
 * draw, and setLineAttribute swaps the dash pattern, stroke width and color and then asks for a
 * redraw. The paint and dash effect come from init, which every constructor reaches.
 */
package com.fenlenor.tjej.project.builder.gantt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class Dotted_line_view extends View {
    //默认的画笔颜色
    private int defaultColor = Color.parseColor("#FFCCCCCC");
    private Paint mPaint;
    private Path mPath;
    /**
     * Dash pattern applied to the paint only at draw time, so replacing it here takes effect on
     * the next onDraw.
     */
    private PathEffect effects;
    /**
     * Both stay 0 until the first layout, so any draw before that strokes a zero-length path.
     */
    private int width;
    private int height;
    private Context ct;//上下文

    /**
     * The one- and two-argument constructors both chain into this one, so init always runs before
     * setLineAttribute or onDraw can use mPaint.
     */
    public Dotted_line_view(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.ct = context;
        init();
    }

    public Dotted_line_view(Context context) {
        this(context, null);
    }

    public Dotted_line_view(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//设置抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);//设置填充方式为描边
        mPaint.setColor(defaultColor);//画笔颜色为默认颜色
        mPaint.setStrokeWidth(dip2px(ct, 1));//设置画笔宽度为1dp
        mPath = new Path();//初始化Path对象
        // Intervals are in raw pixels (4 on, 2 off), not scaled by density the way the stroke
        // width is.
        effects = new DashPathEffect(new float[]{4, 2}, 0);
    }

    //调用此方法改变虚线的颜色、宽度和间隔
    public void setLineAttribute(int color, float width, float[] dashWidth) {
        // A color of 0 (fully transparent) falls back to the default grey, and a width of 0 falls
        // back to 1 dp.
        if (color == 0) {
            color = defaultColor;
        }
        if (width == 0) {
            width = 1;
        }

        // A null pattern restores the default 4/2 dashes.
        if (dashWidth == null) {
            dashWidth = new float[]{4, 2};
        }
        effects = new DashPathEffect(dashWidth, 0);
        mPaint.setStrokeWidth(dip2px(ct, width));
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //把初始点移到View的左上角
        mPath.reset();
        mPath.moveTo(0, 0);
        // A square or tall view gets a vertical line: a 200x2 view draws from (0,0) to (200,0),
        // and a 2x200 view draws from (0,0) to (0,200).
        if (width > height) {
            //画线至控件右边
            mPath.lineTo(width, 0);

        } else {
            mPath.lineTo(0, height);
        }
        mPaint.setPathEffect(effects);
        //画出此线段
        canvas.drawPath(mPath, mPaint);


    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 2.75 gives
        // 3.25, which becomes 3 px.
        return (int) (dpValue * scale + 0.5f);
    }


}
