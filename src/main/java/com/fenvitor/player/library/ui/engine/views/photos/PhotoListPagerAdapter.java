package com.fenvitor.player.library.ui.engine.views.photos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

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
