/* Stand-in for swipe-to-dismiss-undo's RecyclerViewAdapter (com.hudomju:swipe-to-dismiss-undo is not on Maven
 * Central, and upstream is built on the support RecyclerView), part of the working swipe stand-in: an AndroidX
 * RecyclerView as the list that SwipeToDismissTouchListener works on. */
package com.hudomju.swipe.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAdapter implements ViewAdapter {
    private final RecyclerView recyclerView;

    public RecyclerViewAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public View findChildViewUnder(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    @Override
    public int getChildPosition(View row) {
        return recyclerView.getChildAdapterPosition(row);
    }

    @Override
    public int getWidth() {
        return recyclerView.getWidth();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        recyclerView.requestDisallowInterceptTouchEvent(disallow);
    }
}
