/*
 * Supplies the pager with one SmartNewsViewFragment per article, created on demand by position;
 * the page count is the size of the list held by reference.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

public class SmartNewsViewAdapter extends FragmentStatePagerAdapter {


    private List<NewsArticle> articles;

    private Integer textColor;

    public SmartNewsViewAdapter(FragmentManager fm, List<NewsArticle> articles, Integer textColor) {
        super(fm);

        this.articles = articles;
        this.textColor = textColor;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets its article and the shared text color, which may be null.
        return SmartNewsViewFragment.newInstance(articles.get(position), textColor);
    }

    @Override
    public int getCount() {
        return articles.size();
    }
}
