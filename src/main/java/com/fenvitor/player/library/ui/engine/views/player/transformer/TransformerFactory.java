/*
 * Picks the Transformer between two views: ResizeTransformer when moveAndScale is true,
 * ScaleTransformer otherwise.
 */
package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;

public class TransformerFactory {

    public Transformer getTransformer(boolean moveAndScale, View sourceView, View targetView) {
        if (moveAndScale) {
            return new ResizeTransformer(sourceView, targetView);
        } else {
            return new ScaleTransformer(sourceView, targetView);
        }
    }


}
