/*
 * Directory row for the hint text shown in place of an empty favourites strip.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.view.View;

class StationDirectorySection extends StationDirectoryElement {

    public StationDirectorySection( String text) {
        super( text);
    }

    @Override
    public void bindView(View view) {

    }
}
