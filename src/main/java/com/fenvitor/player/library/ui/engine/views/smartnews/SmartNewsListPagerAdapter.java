package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.List;

/**
 * Pager adapter that creates a {@link SmartNewsListFragment} page for each {@link NewsCategory}
 * of a {@link SmartNewsList}.
 */
public class SmartNewsListPagerAdapter extends FragmentStatePagerAdapter {
    private String aspectRatio;
    private SmartNewsList newsList;
    private List<NewsCategory> categories;
    private boolean hideTabs;

    /**
     * hide_tabs is read once here. Changing it later has no effect on this adapter.
     */
    public SmartNewsListPagerAdapter(FragmentManager fm, SmartNewsList newsList, List<NewsCategory> categories, String aspectRatio) {
        super(fm);
        this.aspectRatio = aspectRatio;
        this.newsList = newsList;  //get the parent news list data obj
        this.categories = categories; // get a list of news categories
        this.hideTabs = newsList.getUIAttributeBooleanValue("hide_tabs", false);  // used to hide the tabs, showing a single page without a category
    }

    // Creates the page for the given position
    // controls the (news) categories of articles according to position
    @Override
    public Fragment getItem(int position) {
        // With tabs hidden there is one page with a null category.
        NewsCategory selectedCategory = hideTabs ? null : categories.get(position);
        return SmartNewsListFragment.newInstance(newsList.getStationId(), selectedCategory, newsList.getUIAttributeIntValue("max_entries", 0),
                newsList.getColorUIAttribute("text_color", newsList.getColor(R.color.an_news_all_text_title)), aspectRatio);
    }

    @Override
    public int getCount() {
        // With tabs hidden the count is 1 whatever the size of categories.
        return hideTabs ? 1 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No titles when only one page would show.
        if (hideTabs || (categories.size() < 2)) {                           // Tabs hidden or only one category
            return "";
        } else {
            // The first page always gets the localized "all" label instead of its category name.
            if (position == 0) {
                return StringsManager.getInstance().getString(R.string.an_all);
            } else {
                return categories.get(position).getName();
            }
        }
    }

    /**
     * getItem and getPageTitle read these fields, so call this only after pages stop being
     * requested.
     */
    public void clean() {
        this.categories = null;
        this.newsList = null;
    }
}
