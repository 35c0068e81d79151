/*
 * Shows a list of photo uris in a full-screen black ViewPager, starting at a chosen position.
 * Callers set the photos and the position before the dialog is shown. onSaveInstanceState stores
 * both and onCreate restores them, so a recreated dialog shows the same photos. A page listener
 * keeps the position in step with swiping.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photo viewer: swipes through the photos, starting at the tapped one; tapping a photo closes it.
 */
public class PhotoDialog extends DialogFragment {

    /**
     * The list is never null: setPhotosUri turns null into an empty list, and restoring keeps the
     * current list when the bundle has none.
     */
    private List<String> photosUri = new ArrayList<>();
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (savedInstanceState != null) {
            ArrayList<String> saved = savedInstanceState.getStringArrayList("photosUri");
            if (saved != null) {
                photosUri = saved;
            }
            // When the key is missing, the position set by the caller is kept.
            currentPosition = savedInstanceState.getInt("currentPosition", currentPosition);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is copied into an ArrayList because the Bundle accepts only that type, whatever
        // List the caller gave.
        outState.putStringArrayList("photosUri", new ArrayList<>(photosUri));
        outState.putInt("currentPosition", currentPosition);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager viewPager = new ViewPager(getContext());
        viewPager.setId(View.generateViewId());
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new PhotoListPagerAdapter(getChildFragmentManager(), photosUri));
        // Passing false jumps straight to the start page, with no scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is tracked so that a saved state reopens at the page the user
                // reached.
                currentPosition = position;
            }
        });
        return viewPager;
    }

    public void setPhotosUri(List<String> photosUri) {
        this.photosUri = photosUri != null ? photosUri : new ArrayList<String>();
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
