/* Stand-in for FABProgressCircle 1.01 (com.github.jorgecastilloprz.FABProgressCircle), a working view: the published
 * build depends on the support library (support-v4 22.2.0), which is not served. A FrameLayout around a
 * FloatingActionButton: show() draws a progress ring (drawn still, in the theme's accent colour) around its first
 * child, beginFinalAnimation() takes it away. */
package com.github.jorgecastilloprz;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FABProgressCircle extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private boolean showing;

    public FABProgressCircle(Context context) {
        this(context, null);
    }

    public FABProgressCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FABProgressCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, 0xFF000000));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /** Shows the progress ring around the button. */
    public void show() {
        showing = true;
        invalidate();
    }

    /** Ends the progress: the ring goes away. */
    public void beginFinalAnimation() {
        showing = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showing && getChildCount() > 0) {
            View fab = getChildAt(0);
            float inset = paint.getStrokeWidth() / 2;
            ring.set(fab.getLeft() - inset, fab.getTop() - inset, fab.getRight() + inset, fab.getBottom() + inset);
            canvas.drawArc(ring, -90, 270, false, paint);
        }
    }
}
