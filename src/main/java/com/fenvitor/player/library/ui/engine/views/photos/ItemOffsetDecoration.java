/*
 * Gives each RecyclerView item equal spacing on all four sides, using a dimension resource
 * converted to pixels.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the same offset on every side of each grid item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int itemOffset;

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetId) {
        // The dimension is converted to whole pixels once, when the decoration is created.
        itemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Neighbouring items each add their own offset, so an 8px offset gives a 16px gap between
        // items but only 8px at the list edges.
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
    }
}
