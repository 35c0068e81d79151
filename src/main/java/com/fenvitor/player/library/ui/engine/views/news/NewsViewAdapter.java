/*
 * Supplies a pager with one NewsViewFragment per article, each built on demand from its position
 * and the shared text color. The page count is the size of the list it was given.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.managers.news.Article;

import java.util.List;

public class NewsViewAdapter extends FragmentStatePagerAdapter {
    private List<Article> articles;
    private Integer textColor;

    public NewsViewAdapter(FragmentManager fm, List<Article> articles, Integer textColor) {
        super(fm);
        this.articles = articles;
        this.textColor = textColor;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to size minus 1, so each one maps straight to a list index.
        return NewsViewFragment.newInstance(articles.get(position), textColor);
    }

    @Override
    public int getCount() {
        return articles.size();
    }


}
