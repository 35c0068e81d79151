package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;

/**
 * Scales the source view (drawing only, layout unchanged) by the X/Y factors as the panel slides,
 * anchored at its bottom.
 */
public class ScaleTransformer extends Transformer {

    public ScaleTransformer(View sourceView, View targetView) {
        super(sourceView, targetView);
    }

    @Override
    public void updateScale(float scale) {
        if (sourceView == null) {
            return;
        }
        sourceView.setPivotX(sourceView.getWidth() / 2f);
        sourceView.setPivotY(sourceView.getHeight());
        sourceView.setScaleX(multiplier(xScaleFactor, scale));
        sourceView.setScaleY(multiplier(yScaleFactor, scale));
    }
}
