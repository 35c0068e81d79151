/*
 * Directory row for the header image; its text holds the image URL that StationDirectoryAdapter
 * loads.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.view.View;

class StationDirectoryBg extends StationDirectoryElement {


    public StationDirectoryBg( String text) {
        super( text);
    }


    @Override
    public void bindView(View view) {

    }
}
