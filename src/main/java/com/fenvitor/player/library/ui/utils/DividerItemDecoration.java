/*
 * Draws a divider drawable after each RecyclerView item: below it in a vertical list, or to its
 * right in a horizontal one. getItemOffsets reserves mDelimiterSize pixels after each child, and
 * onDrawOver paints the drawable into that gap on every pass, over the item content. One
 * constructor takes a drawable resource and its intrinsic height for a vertical list. The other
 * uses the theme's list divider, tints it with a color, and takes size and orientation from the
 * caller.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read at index 0 by the tinting constructor to get the platform list divider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * The orientation values are private, so callers pass 0 for horizontal or 1 for vertical.
     */
    private static final int HORIZONTAL_LIST = 0;

    private static final int VERTICAL_LIST = 1;

    private Drawable mDivider;

    private int mOrientation;

    /**
     * Thickness in pixels of both the reserved gap and the drawn divider.
     */
    private int mDelimiterSize;

    public DividerItemDecoration(Context context, int resId) {
        mDivider = ContextCompat.getDrawable(context, resId);
        // The drawable's own intrinsic height sets the gap size, and this constructor always
        // builds a vertical list.
        mDelimiterSize = mDivider.getIntrinsicHeight();
        mOrientation = VERTICAL_LIST;
    }

    public DividerItemDecoration(Context context, int orientation, int delimeterSizePx, int color) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // MULTIPLY blends the given color into the divider's pixels; the TypedArray is recycled
        // only after the drawable has been taken from it.
        mDivider.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        a.recycle();
        mDelimiterSize = delimeterSizePx;
        setOrientation(orientation);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    public void setOrientation(int orientation) {
        // Any value other than 0 or 1 is rejected with IllegalArgumentException.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            // Only the bottom or right edge gets space, so a gap follows the last item too.
            outRect.set(0, 0, 0, mDelimiterSize);
        } else {
            outRect.set(0, 0, mDelimiterSize, 0);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's width inside its padding, and only children currently
        // attached are drawn.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin: with bottom 120, margin 4
            // and size 2 it covers 124 to 126.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDelimiterSize;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Horizontal mirror of drawVertical: the divider starts after the right margin and
            // spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDelimiterSize;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
