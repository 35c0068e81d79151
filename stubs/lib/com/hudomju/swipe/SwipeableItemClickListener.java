/* Stand-in for swipe-to-dismiss-undo 1.0's SwipeableItemClickListener, part of the working swipe stand-in (the library
 * is not on Maven Central and is built on the support RecyclerView): a tap on a row of an AndroidX RecyclerView calls
 * onItemClick with the deepest visible view under the finger that has an id or a tag (so the undo container's
 * buttons and tagged chips are told apart), else the row itself, and the row's adapter position. */
package com.hudomju.swipe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public SwipeableItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (row == null || !gestureDetector.onTouchEvent(event)) {
            return false;
        }
        View tapped = tapped(row, event.getX() - row.getLeft() - row.getTranslationX(),
                event.getY() - row.getTop() - row.getTranslationY());
        listener.onItemClick(tapped != null ? tapped : row, recyclerView.getChildAdapterPosition(row));
        return true;
    }

    /** The deepest visible view at (x, y) in the view's coordinates that has an id or a tag, or null. */
    private static View tapped(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE
                        && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    View hit = tapped(child, cx, cy);
                    if (hit != null) {
                        return hit;
                    }
                }
            }
        }
        return view.getId() != View.NO_ID || view.getTag() != null ? view : null;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
