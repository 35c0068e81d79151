/*
 * PagerAdapter that shows the non-hidden components of a shared list as ViewPager pages. The key
 * object for each page is the UIComponent itself, and isViewFromObject matches a page by comparing
 * that component's view. instantiateItem moves the component's view into the pager, and
 * destroyItem removes it and cleans the component only when cleanUnusedItems is set. clean cleans
 * every component and clears and drops the list, so the adapter cannot be used afterwards.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.List;

/**
 * This class is used to manage container that holds other views
 */
public class PagerViewAdapter extends PagerAdapter {
    private List<UIComponent> uiComponents;
    private boolean cleanUnusedItems; //shall we call clean method when an item is destroyed by the pager

    public PagerViewAdapter(List<UIComponent> uiComponents, boolean cleanUnusedItems) {
        this.uiComponents = uiComponents;
        this.cleanUnusedItems = cleanUnusedItems;
    }

    @Override
    public int getCount() {
        // Full size minus hidden components; null entries are counted, and instantiateItem counts
        // them the same way.
        int itemCount = uiComponents.size();
        for (UIComponent component : uiComponents) {
            if (component != null && component.isHidden()) {
                itemCount--;
            }
        }
        return itemCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UIComponent component = null;
        int visibleIndex = -1;
        for (UIComponent candidate : uiComponents) {
            // Walks the list counting only visible or null entries; for example, with A, hidden B
            // and C, position 1 selects C.
            if (candidate == null || !candidate.isHidden()) {
                visibleIndex++;
                if (visibleIndex == position) {
                    component = candidate;
                    break;
                }
            }
        }

        View view = component.getView();
        // The view is detached from any earlier parent first, because a view can be attached to
        // only one parent.
        if (view.getParent() != null) {

            ((ViewGroup) view.getParent()).removeView(view);
        }
        ((ViewPager) container).addView(view);

        return component;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        UIComponent component = ((UIComponent) object);


        ((ViewPager) container).removeView(component.getView());

        // When set, a component is cleaned as soon as its page leaves the pager, so showing it
        // again depends on the component rebuilding its view.
        if (cleanUnusedItems) {
            component.clean();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((UIComponent) o).getView();
    }

    //Clean all components
    public void clean() {
        // clear() empties the list object shared with the owner, so the owner's own reference to
        // it sees no components either.
        if (uiComponents != null) {

            for (UIComponent component : uiComponents) {
                if (component != null) {
                    component.clean();
                }
            }

            uiComponents.clear();
            uiComponents = null;

        }
    }

    //Make sure the object has a params attribute
    public synchronized void openView(UIComponent uiComponent, UIObject params, int time) {
        // When params has no nested parameters, an empty UIObject is attached under the attribute
        // name "params".
        UIObject args = params.getParams();
        if (args == null) { //use a new params object
            args = new UIObject();

            UIAttribute newAtts = new UIAttribute("params", args);
            params.addAttribute(newAtts);
        }


    }
}
