/*
 * Holds a section header row whose root view is itself the TextView; binding shows the header
 * value in upper case (default locale) in the header text color from the shared view params.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

class HeaderItemHolder extends RecyclerView.ViewHolder {
    private ProgramChannelViewParams programChannelViewParams;

    private TextView titleHeader;

    HeaderItemHolder(ProgramChannelViewParams rootItem, View v) {
        super(v);
        this.programChannelViewParams = rootItem;
        titleHeader = (TextView) v;
    }

    void bind(StreamHeaderItem headerItem) {
        titleHeader.setText(headerItem.getValue().toUpperCase());
        titleHeader.setTextColor(programChannelViewParams.getChannelHeaderTextColor());
    }
}
