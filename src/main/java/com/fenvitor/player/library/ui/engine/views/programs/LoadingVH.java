/*
 * Holder for a loading row: on creation it finds the progress bar and tints its indeterminate
 * drawable with the accent background color from the shared view params, using SRC_ATOP so the
 * accent replaces the drawable's own color.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.PorterDuff;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;

/**
 * Loading holder
 */
class LoadingVH extends RecyclerView.ViewHolder {
    private ProgramChannelViewParams programChannelViewParams;

    ProgressBar progressBar;

    LoadingVH(ProgramChannelViewParams rootItem, View itemView) {
        super(itemView);
        this.programChannelViewParams = rootItem;
        progressBar = (ProgressBar) itemView.findViewById(R.id.loadmore_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(programChannelViewParams.getAccentBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
    }
}
