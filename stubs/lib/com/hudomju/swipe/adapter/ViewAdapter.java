/* Stand-in for swipe-to-dismiss-undo's ViewAdapter (com.hudomju:swipe-to-dismiss-undo is not on Maven Central), part
 * of the working swipe stand-in: what SwipeToDismissTouchListener needs of the list it works on. */
package com.hudomju.swipe.adapter;

import android.view.View;

public interface ViewAdapter {
    /** The row under a point in the list's coordinates, or null. */
    View findChildViewUnder(float x, float y);

    /** The adapter position of a row. */
    int getChildPosition(View row);

    int getWidth();

    void requestDisallowInterceptTouchEvent(boolean disallow);
}
