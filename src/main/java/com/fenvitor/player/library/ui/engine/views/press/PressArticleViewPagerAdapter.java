/*
 * Supplies one PressArticleViewFragment per article id for the press pager. Each fragment gets the
 * shared station, source and ad settings and is attached to the owning UIComponent.
 * FragmentStatePagerAdapter creates pages on demand through getItem, and getCount limits positions
 * to the id list.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.ArrayList;
import java.util.List;

public class PressArticleViewPagerAdapter extends FragmentStatePagerAdapter {

    private String pressSource;
    private List<String> articleIds;
    private UIComponent uiComponent;
    private String station;
    private ArrayList<String> addPositions;
    private ArrayList<String> addUnits;

    public PressArticleViewPagerAdapter(FragmentManager fm, String pressSource, List<String> articleIds, String stationId, ArrayList<String> addUnits, ArrayList<String> addPositions, UIComponent uiComponent) {
        super(fm);
        this.pressSource = pressSource;
        this.articleIds = articleIds;
        this.uiComponent = uiComponent;
        this.station = stationId;

        this.addPositions = addPositions;
        this.addUnits = addUnits;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; the parent component is set directly because
        // newInstance does not store it.
        PressArticleViewFragment fragment = PressArticleViewFragment.newInstance(station, pressSource, articleIds.get(position), addUnits, addPositions);
        fragment.setParentComponent(uiComponent);
        return fragment;
    }

    @Override
    public int getCount() {
        return articleIds.size();
    }

    /**
     * Drops the id list. getCount and getItem both read it, so the adapter is not to be used
     * afterward.
     */
    public void clean() {
        articleIds = null;
    }
}
