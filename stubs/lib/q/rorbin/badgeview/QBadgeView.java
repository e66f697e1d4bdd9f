// Stand-in for q.rorbin:badgeview (QBadgeView): a small red count badge drawn over the top-right
// corner of a target view. The view sits in the overlay of the target (a ViewGroup) or of the
// target's parent, so the target's layout is untouched. 0 hides the badge; more than 99 shows "99+".
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View.OnLayoutChangeListener layoutListener = (v, l, t, r, b, ol, ot, or, ob) -> place();
    private View target;
    private ViewGroup host;
    private int badgeNumber;
    private float strokeWidth;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(10));
        setShowShadow(true);
    }

    /**
     * The library wraps the target in a new container that takes its place in the parent. Here the
     * badge is only added to the host's ViewOverlay, so the parent's children stay as they are.
     * Overlay views take no touches, and if the target has no parent and is not a ViewGroup, no
     * badge is shown at all.
     */
    public QBadgeView bindTarget(View target) {
        if (host != null) {
            host.getOverlay().remove(this);
            this.target.removeOnLayoutChangeListener(layoutListener);
        }
        this.target = target;
        host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
        if (host != null) {
            host.getOverlay().add(this);
            target.addOnLayoutChangeListener(layoutListener);
            place();
        }
        return this;
    }

    public QBadgeView setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    public QBadgeView setShowShadow(boolean showShadow) {
        if (showShadow) {
            backgroundPaint.setShadowLayer(dp(1), 0, dp(1), 0x55000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    public QBadgeView setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    public QBadgeView stroke(int color, float width, boolean isDpValue) {
        strokePaint.setColor(color);
        strokeWidth = isDpValue ? dp(width) : width;
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
        return this;
    }

    /**
     * Covers the target, in the host's coordinates.
     */
    private void place() {
        if (target == host) {
            layout(0, 0, host.getWidth(), host.getHeight());
        } else {
            layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0) {
            return;
        }
        String text = badgeNumber < 0 ? "" : badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float height = badgeNumber < 0 ? dp(8) : dp(16);
        float width = Math.max(height, textPaint.measureText(text) + dp(8));
        // The badge always sits flush in the top-right corner, inset only by the stroke width. The
        // library's setBadgeGravity and setGravityOffset, which move it to other corners or shift
        // it, have no counterpart here.
        RectF rect = new RectF(getWidth() - width - strokeWidth, strokeWidth, getWidth() - strokeWidth, height + strokeWidth);
        canvas.drawRoundRect(rect, height / 2, height / 2, backgroundPaint);
        if (strokeWidth > 0) {
            canvas.drawRoundRect(rect, height / 2, height / 2, strokePaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
