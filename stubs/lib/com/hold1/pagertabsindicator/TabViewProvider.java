/* Stand-in for pagertabindicator's TabViewProvider (com.hold1:pagertabindicator is not on Maven Central), part of
 * the working PagerTabsIndicator stand-in: a pager adapter implementing CustomView gives the view of each tab. */
package com.hold1.pagertabsindicator;

import android.view.View;

public interface TabViewProvider {

    interface CustomView {
        View getView(int position);
    }
}
