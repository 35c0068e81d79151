/*
 * Snap helper that aligns the first visible item of a LinearLayoutManager list with the start edge
 * instead of centering it, offset horizontally by a margin. findSnapView picks the item to align,
 * and calculateDistanceToFinalSnap tells RecyclerView how far to scroll to reach it. Orientation
 * helpers are created once and cached for later calls.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class StartSnapHelper extends LinearSnapHelper {

    private OrientationHelper mVerticalHelper;
    private OrientationHelper mHorizontalHelper;
    /**
     * Pixels left between the list's start padding and the snapped item on horizontal lists;
     * vertical snapping ignores it.
     */
    private int margin;

    public StartSnapHelper(int margin) {
        this.margin = margin;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(
          @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // An item starting at 40, with start padding 16 and margin 8, gives a scroll of 16,
            // leaving the item 8 past the padding.
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager)) - margin;
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Non-linear layout managers keep the centering behavior of LinearSnapHelper.
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return getStartView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return getStartView(layoutManager, getVerticalHelper(layoutManager));
            }
        }
        return super.findSnapView(layoutManager);
    }


    //MARK: Helpers

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private View getStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleChildPosition = linearLayoutManager.findFirstVisibleItemPosition();
            boolean isLastItem =
                    linearLayoutManager.findLastCompletelyVisibleItemPosition()
                            == layoutManager.getItemCount() - 1;
            // There is no snap while nothing is visible or once the last item is fully visible, so
            // the list can rest at its end.
            if (firstVisibleChildPosition == RecyclerView.NO_POSITION || isLastItem) {
                return null;
            }

            View firstChild = layoutManager.findViewByPosition(firstVisibleChildPosition);
            // The first item is kept while its end is positive and at least half its size: for a
            // 300-wide item, an end at 160 snaps to it, while an end at 100 snaps to the next
            // item.
            if (helper.getDecoratedEnd(firstChild) >= helper.getDecoratedMeasurement(firstChild) / 2
                    && helper.getDecoratedEnd(firstChild) > 0) {
                return firstChild;
            } else {
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition()
                        == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstVisibleChildPosition + 1);
                }
            }
        }
        return super.findSnapView(layoutManager);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // Created on first use and reused afterwards.
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }


    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }
}
