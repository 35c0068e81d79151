/* Stand-in for pagertabindicator's TabView (com.hold1:pagertabindicator is not on Maven Central), part of the working
 * PagerTabsIndicator stand-in: a custom tab, told how selected it is (0..1) as the pager moves. */
package com.hold1.pagertabsindicator;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class TabView extends FrameLayout {

    public TabView(Context context) {
        super(context);
    }

    /** 1 for the selected tab, 0 for the others, in between while the pager scrolls. */
    public abstract void onOffset(float offset);
}
