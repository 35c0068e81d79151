/*
 * Feeds a pager with one PhotoListFragment per photo URI, building each page from the URI at its
 * position. As a state pager adapter, it can destroy off-screen pages and later rebuild them
 * through getItem.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class PhotoListPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> photoUriList;

    public PhotoListPagerAdapter(FragmentManager fm, List<String> photoUriList) {
        super(fm);
        this.photoUriList = photoUriList;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoListFragment.newInstance(photoUriList.get(position));
    }

    @Override
    public int getCount() {
        return photoUriList.size();
    }
}
