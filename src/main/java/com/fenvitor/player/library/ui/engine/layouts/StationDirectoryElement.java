/*
 * Base directory row holding one text: a title for most rows, or an image URL for the background
 * row.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.view.View;

public abstract class StationDirectoryElement {

    protected String text;

    public String getText() {
        return text;
    }

    public StationDirectoryElement( String text) {
        this.text = text;
    }

    public abstract void bindView(View view) ;
}
