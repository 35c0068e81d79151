/*
 * Fragment pager adapter that turns the NewsList's sources into pages. Page 0 combines all
 * sources, and with two or more sources each also gets its own page, so three sources yield four
 * pages. Each page is a NewsListFragment built with that page's sources, the max_entries limit and
 * the text color.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsListPagerAdapter extends FragmentStatePagerAdapter {

    private List<ArrayList<Source>> sourceList = new ArrayList<>();
    private NewsList newsList;
    private boolean hideTabs;

    public NewsListPagerAdapter(FragmentManager fm, NewsList newsList) {
        super(fm);

        this.newsList = newsList;

        //first page holds all sources together
        sourceList.add(newsList.getSources());

        if (newsList.getSources().size() > 1) {
            for (Source source : newsList.getSources()) {
                sourceList.add(new ArrayList<>(Collections.singletonList(source)));
            }
        }

        hideTabs = newsList.getUIAttributeBooleanValue("hide_tabs", false);
    }

    @Override
    public Fragment getItem(int position) {

        // A max_entries of 0, the default, leaves the list uncapped.
        return NewsListFragment.newInstance(
                sourceList.get(position),
                newsList.getUIAttributeIntValue("max_entries", 0),
                newsList.getColorUIAttribute("text_color", newsList.getColor(R.color.an_news_all_text_title)));
    }

    @Override
    public int getCount() {
        // With hide_tabs only the combined page is reachable, whatever sourceList holds.
        if (hideTabs) {
            return 1;
        }
        return sourceList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ArrayList<Source> sources = sourceList.get(position);

        // Titles are blank for an empty page or hidden tabs and use the localized all label for
        // the combined page. A single-source page shows the source's display name, then an
        // uppercase label for its type, and as a last resort the page index.
        if (sources.size() == 0 || hideTabs) {
            return "";
        }

        if (sources.size() > 1) {
            return StringsManager.getInstance().getString(R.string.an_all);
        }

        if (sources.get(0).getDisplayName() != null) {
            return sources.get(0).getDisplayName();
        }

        switch (sources.get(0).getType()) {
            case FACEBOOK:
                return StringsManager.getInstance().getString(R.string.an_facebook).toUpperCase();
            case TWITTER:
                return StringsManager.getInstance().getString(R.string.an_twitter).toUpperCase();
            case RSS:
                return StringsManager.getInstance().getString(R.string.an_rss).toUpperCase();
        }
        return position + "";
    }
}
