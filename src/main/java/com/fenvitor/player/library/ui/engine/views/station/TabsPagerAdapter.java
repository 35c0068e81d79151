/*
 * Feeds a ViewPager with one PresenterView per tab child and supplies the matching tab bar items.
 * Hidden presenters are left out: getCount subtracts them, and getVisiblePresenter maps a pager
 * position to the n-th non-hidden presenter. instantiateItem, getView and getTabName all go
 * through that mapping. The presenters themselves serve as page objects, and isViewFromObject
 * matches a page view to its presenter.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.hold1.pagertabsindicator.TabViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs pager adapter
 */
public class TabsPagerAdapter extends PagerAdapter implements TabViewProvider.CustomView {
    /**
     * All presenters in child order, hidden ones included, so pager positions must be mapped
     * through getVisiblePresenter. clean sets it to null.
     */
    private List<PresenterView> presenterComponents = new ArrayList<>();
    private TabsView tabsView;
    private AppCompatActivity context;

    TabsPagerAdapter(AppCompatActivity context, TabsView tabsView, FragmentManager fragmentManager, UIObject params,
                     UIObject privateParams, List<UIObject> children) {
        this.context = context;
        this.tabsView = tabsView;

        for (UIObject child : children) {
            // Process each tab now
            PresenterView p = new PresenterView(context, tabsView, fragmentManager, params, privateParams, child);
            presenterComponents.add(p);
        }
    }

    /**
     * Hidden items are not shown in tab bar
     *
     * @return Tab item count
     */
    @Override
    public int getCount() {
        int count = presenterComponents.size();

        for (UIComponent c : presenterComponents) {
            if (c != null && c.isHidden()) {
                --count;
            }
        }

        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PresenterView c = getVisiblePresenter(position);
        View v = c.getView();

        // A presenter's view is reused, so it is first detached from any former parent. Adding a
        // view that still has a parent throws IllegalStateException.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }

        // Each time the page is created, the visible position is stored in the presenter's params.
        c.getParams().addAttribute(new UIAttribute("tab_position", position));
        container.addView(v);

        return c;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The presenter and its view stay cached for the next
        // instantiateItem.
        container.removeView(((UIComponent) object).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((UIComponent) object).getView();
    }

    /**
     * Clean presenter views and drop them
     */
    public void clean() {
        if (presenterComponents != null) {
            // destroy presenters views
            for (UIComponent v : presenterComponents) {
                if (v != null) {
                    v.clean();
                }
            }

            // clear list
            presenterComponents.clear();
            // After clean the list is null, so the adapter can no longer count or look up
            // presenters.
            presenterComponents = null;
        }
    }

    /**
     * Generate tab item for given index
     *
     * @param position - zero-index of tab
     * @return - a new tab item
     */
    @Override
    public View getView(int position) {
        return new TabItemView(context,
                getVisiblePresenter(position).getChildComponent().getUIAttributeStringValue("tab_name"),
                getVisiblePresenter(position).getChildComponent().getUIAttributeStringValue("tab_icon"),
                tabsView.getUIAttributeColorValue("tab_color"),
                tabsView.getUIAttributeColorValue("tab_color_selected"));
    }

    PresenterView getPresenterView(int position) {
        return getVisiblePresenter(position);
    }

    String getTabName(int position) {
        return getVisiblePresenter(position).getChildComponent().getUIAttributeStringValue("tab_name");
    }

    /**
     * Walks the list, skips hidden presenters and counts the position down. With tabs A, hidden B
     * and C, position 1 returns C. A negative position, or one at or beyond the visible count,
     * throws IndexOutOfBoundsException.
     */
    private PresenterView getVisiblePresenter(int position) {
        int index = position;
        for (PresenterView p : presenterComponents) {
            if (p != null && p.isHidden()) {
                continue;
            }
            if (index-- == 0) {
                return p;
            }
        }
        throw new IndexOutOfBoundsException("position " + position);
    }
}
