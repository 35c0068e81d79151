/*
 * Draws one dot per page of an attached ViewPager, filling the dot of the selected page and
 * outlining the rest. The page count is read from the pager's adapter on every measure and draw.
 * currentPage is set when a pager is attached and updated whenever a page is selected.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page dots for a ViewPager: one dot per page, the current page filled, the others outlined.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private int currentPage;

    public CircleIndicator(Context context) {
        super(context);
        // The sizes are in dp: a 3 dp radius, 6 dp gaps between dots and a 1 dp outline stroke.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 6 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        // Leaves the previous pager so that only the latest one moves the dot; the argument is
        // dereferenced and must not be null.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // A new pager can change the page count and so the measured width.
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        invalidate();
    }

    /**
     * Gives 0 without a pager or adapter, which draws no dots and measures only the padding plus 2
     * px.
     */
    private int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // At density 2 with 3 pages this is 3 * 12 + 2 * 12 + 2 = 62 px plus padding; the extra 2
        // px and the +1 offset in onDraw leave a pixel on each side for the outline.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * spacing + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float cy = getHeight() / 2f;
        float cx = getPaddingLeft() + radius + 1;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0..count-1 leaves every dot outlined.
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
            cx += 2 * radius + spacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only selection matters for drawing, so the scroll callbacks stay empty.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
