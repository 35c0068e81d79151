/* Stand-in for swipe-to-dismiss-undo's OnItemClickListener (com.hudomju:swipe-to-dismiss-undo is not on Maven Central),
 * part of the working swipe stand-in: told which view of a row was tapped. */
package com.hudomju.swipe;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
