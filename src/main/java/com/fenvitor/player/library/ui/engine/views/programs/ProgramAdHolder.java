/*
 * Holds an ad in the list; the root view must be a ViewGroup, and the ad's view is added to it
 * when the holder is created.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;

/**
 * Holds an ad view in the programs list
 */

class ProgramAdHolder extends RecyclerView.ViewHolder {

    ProgramAdHolder(ANAdsPreview adView, View v) {
        super(v);
        ((ViewGroup) v).addView(adView.getView());
    }
}
