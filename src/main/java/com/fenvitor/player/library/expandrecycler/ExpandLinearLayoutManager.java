/*
 * A LinearLayoutManager with one extra switch that, when set, reports that the list cannot scroll
 * vertically, so RecyclerView ignores vertical drags and flings. ExpandableRecycler turns the
 * switch on once a full-screen expansion has settled, and turns it off when it closes.
 */
package com.fenvitor.player.library.expandrecycler;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class ExpandLinearLayoutManager extends LinearLayoutManager {

    /**
     * Starts false, so the manager behaves like a plain LinearLayoutManager until the flag is set.
     */
    private boolean lockScrolling = false;

    public ExpandLinearLayoutManager(Context context) {
        super(context);
    }

    public ExpandLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ExpandLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Combining the flag with the superclass result means a horizontal manager still returns false
     * whatever the flag is set to.
     */
    @Override
    public boolean canScrollVertically() {
        //disable scroll while we hijack the auto scroll animation
        return !lockScrolling && super.canScrollVertically();
    }

    public boolean isLockScrolling() {
        return lockScrolling;
    }

    public void setLockScrolling(boolean lockScrolling) {
        this.lockScrolling = lockScrolling;
    }

}
