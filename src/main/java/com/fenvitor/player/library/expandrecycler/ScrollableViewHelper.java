/*
 * Estimates, in pixels, how far a scrollable view has scrolled from its top, or how much room it
 * has left before its bottom. Only ScrollView, ListView and RecyclerView are measured. It returns
 * 0 for null, for other view types, and for lists that have no children or no adapter. The list
 * estimates assume every row has the height of the first or last visible child.
 */
package com.fenvitor.player.library.expandrecycler;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollableViewHelper {



	/**
	 * @param useScrollY - weather we scroll up - useScrollY, or we scroll down - !useScrollY
	 */
	public int getScrollableViewScrollPosition(View scrollableView, boolean useScrollY) {
		if(scrollableView == null) return 0;
		if(scrollableView instanceof ScrollView) {
			if(useScrollY) {
				return scrollableView.getScrollY();
			} else {
				ScrollView view = (ScrollView) scrollableView;
				// This is the remaining distance below the viewport. For example, content bottom
				// 2000 minus (height 800 + scrollY 400) gives 800.
				return view.getChildAt(0).getBottom()
						- (view.getHeight() + view.getScrollY());
			}
		} else if(scrollableView instanceof ListView) {
			ListView view = (ListView) scrollableView;
			if(view.getChildCount()>0) {
				if(view.getAdapter() == null) return 0;
				if(useScrollY) {
					View firstChild = view.getChildAt(0);
					// Rows above the first visible one are counted at the first child's height,
					// plus the part of that child scrolled off the top. For example, position 3,
					// height 100 and top -20 give 300 + 20 = 320.
					return view.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
				} else {
					View lastChild = view.getChildAt(view.getChildCount()-1);
					// Rows after the last visible one are counted at its height, plus the part of
					// it below the list. For example, 10 items, last visible 6, height 100, child
					// bottom 550 and list bottom 500 give 300 + 50 = 350.
					return (view.getAdapter().getCount() - view.getLastVisiblePosition() - 1) * lastChild.getHeight() +
							lastChild.getBottom() - view.getBottom();
				}
			}
		} else if(scrollableView instanceof RecyclerView) {
			RecyclerView view = (RecyclerView) scrollableView;
			if(view.getChildCount()>0) {
				RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
				if(view.getAdapter() == null) return 0;
				if(useScrollY) {
					View firstChild = view.getChildAt(0);
					// This uses the same estimate as the ListView case, but with decorated sizes
					// so item decorations are included.
					return view.getChildLayoutPosition(firstChild) * layoutManager.getDecoratedMeasuredHeight(firstChild) - layoutManager.getDecoratedTop(firstChild);
				} else {
					View lastChild = view.getChildAt(view.getChildCount()-1);
					return (view.getAdapter().getItemCount() - view.getChildLayoutPosition(lastChild) - 1) * layoutManager.getDecoratedMeasuredHeight(lastChild) +
							layoutManager.getDecoratedBottom(lastChild) -
							view.getBottom();
				}
			}
		}
		return 0;
	}

}
