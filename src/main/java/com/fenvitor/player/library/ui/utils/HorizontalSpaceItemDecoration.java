/*
 * Adds horizontal space around RecyclerView items: an outer margin before the first and after the
 * last, and a fixed gap before every other item.
 */
package com.fenvitor.player.library.ui.utils;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpaceWidth;
    private final int margin;

    public HorizontalSpaceItemDecoration(int horizontalSpaceWidth, int margin) {
        this.horizontalSpaceWidth = horizontalSpaceWidth;
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // With spacing 8 and margin 16 in a three-item list, position 0 gets left 16, position 1
        // gets left 8, and position 2 gets left 8 and right 16. A single item only matches the
        // first branch, so it gets no right margin.
        int adapterPosition = parent.getChildAdapterPosition(view);
        if (adapterPosition == 0) {
            outRect.left = margin;
        } else if (adapterPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.right = margin;
            outRect.left = horizontalSpaceWidth;
        } else {
            outRect.left = horizontalSpaceWidth;
        }
    }
}
