/*
 * Directory row that carries the all-stations title, bound with the header layout by
 * StationDirectoryAdapter.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.view.View;

class StationDirectoryHeader extends StationDirectoryElement {

    public StationDirectoryHeader(String text) {
        super(text);
    }

    @Override
    public void bindView(View view) {

    }
}
