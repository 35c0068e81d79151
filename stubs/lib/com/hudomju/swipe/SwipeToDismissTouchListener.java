/* Stand-in for swipe-to-dismiss-undo 1.0's SwipeToDismissTouchListener, a working swipe: the library
 * (com.hudomju:swipe-to-dismiss-undo) is not on Maven Central and is built on the support RecyclerView.
 * Set as the list's touch listener. A row is a ViewGroup of two children: the content, then the undo container
 * (GONE while not pending). A horizontal swipe past half the width (or a fling) moves the content out, shows the undo
 * container and calls onPendingDismiss; onDismiss follows when the dismiss delay ends, the list is dragged, another
 * row is dismissed or processPendingDismisses() is called; undoPendingDismiss() brings the row back. */
package com.hudomju.swipe;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hudomju.swipe.adapter.ViewAdapter;

public class SwipeToDismissTouchListener<SomeCollectionView extends ViewAdapter> implements View.OnTouchListener {

    public interface DismissCallbacks<SomeCollectionView extends ViewAdapter> {
        boolean canDismiss(int position);

        void onPendingDismiss(SomeCollectionView recyclerView, int position);

        void onDismiss(SomeCollectionView recyclerView, int position);
    }

    private final SomeCollectionView list;
    private final DismissCallbacks<SomeCollectionView> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissAfterDelay = this::processPendingDismisses;
    private long dismissDelay = -1;
    private int touchSlop = -1;
    private int minFlingVelocity;
    private boolean paused;

    private ViewGroup downRow;
    private int downPosition;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    private ViewGroup pendingRow;
    private int pendingPosition;

    public SwipeToDismissTouchListener(SomeCollectionView recyclerView, DismissCallbacks<SomeCollectionView> callbacks) {
        this.list = recyclerView;
        this.callbacks = callbacks;
    }

    /** How long a swiped row waits for undo before it is dismissed (negative: until processed). */
    public void setDismissDelay(long dismissDelayMillis) {
        dismissDelay = dismissDelayMillis;
    }

    /** A RecyclerView.OnScrollListener that dismisses the pending row and pauses swiping while the list is dragged. */
    public Object makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                if (paused) {
                    processPendingDismisses();
                }
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchSlop < 0) {
            ViewConfiguration vc = ViewConfiguration.get(view.getContext());
            touchSlop = vc.getScaledTouchSlop();
            minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                reset();
                if (paused) {
                    return false;
                }
                View row = list.findChildViewUnder(event.getX(), event.getY());
                if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2 && row != pendingRow) {
                    int position = list.getChildPosition(row);
                    if (position != RecyclerView.NO_POSITION && callbacks.canDismiss(position)) {
                        downRow = (ViewGroup) row;
                        downPosition = position;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downRow == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dy) < Math.abs(dx) / 2) {
                    swiping = true;
                    list.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downRow.getChildAt(0).setTranslationX(dx);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (downRow == null || !swiping) {
                    reset();
                    return false;
                }
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float dx = event.getRawX() - downX;
                float vx = velocityTracker.getXVelocity();
                boolean dismiss = Math.abs(dx) > list.getWidth() / 2f
                        || (Math.abs(vx) >= minFlingVelocity && (vx < 0) == (dx < 0));
                ViewGroup row = downRow;
                int position = downPosition;
                reset();
                if (dismiss) {
                    processPendingDismisses();
                    row.getChildAt(0).setTranslationX(dx < 0 ? -list.getWidth() : list.getWidth());
                    row.getChildAt(1).setVisibility(View.VISIBLE);
                    pendingRow = row;
                    pendingPosition = position;
                    callbacks.onPendingDismiss(list, position);
                    if (dismissDelay >= 0) {
                        handler.postDelayed(dismissAfterDelay, dismissDelay);
                    }
                } else {
                    row.getChildAt(0).setTranslationX(0);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (downRow != null) {
                    downRow.getChildAt(0).setTranslationX(0);
                }
                reset();
                return false;
            default:
                return false;
        }
    }

    /** Dismisses the row waiting for undo, if any. */
    public void processPendingDismisses() {
        handler.removeCallbacks(dismissAfterDelay);
        if (pendingRow != null) {
            ViewGroup row = pendingRow;
            pendingRow = null;
            restore(row);
            callbacks.onDismiss(list, pendingPosition);
        }
    }

    /** Brings back the row waiting for undo; false when there is none. */
    public boolean undoPendingDismiss() {
        handler.removeCallbacks(dismissAfterDelay);
        if (pendingRow == null) {
            return false;
        }
        restore(pendingRow);
        pendingRow = null;
        return true;
    }

    private static void restore(ViewGroup row) {
        row.getChildAt(0).setTranslationX(0);
        row.getChildAt(1).setVisibility(View.GONE);
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (swiping) {
            list.requestDisallowInterceptTouchEvent(false);
        }
        downRow = null;
        swiping = false;
    }
}
