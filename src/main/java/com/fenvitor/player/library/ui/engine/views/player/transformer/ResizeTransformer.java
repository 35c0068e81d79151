package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;
import android.view.ViewGroup;

/**
 * Resizes the source view's layout (from its laid-out size) by the X/Y factors as the panel slides.
 */
public class ResizeTransformer extends Transformer {

    private int originalWidth;
    private int originalHeight;

    public ResizeTransformer(View sourceView, View targetView) {
        super(sourceView, targetView);
    }

    @Override
    public void updateScale(float scale) {
        if (sourceView == null || sourceView.getLayoutParams() == null) {
            return;
        }
        if (originalWidth == 0 || originalHeight == 0) {
            // the first laid-out size is the size at factor 1
            originalWidth = sourceView.getWidth();
            originalHeight = sourceView.getHeight();
            if (originalWidth == 0 || originalHeight == 0) {
                return;
            }
        }
        ViewGroup.LayoutParams params = sourceView.getLayoutParams();
        if (xScaleFactor > 0) {
            params.width = Math.round(originalWidth * multiplier(xScaleFactor, scale));
        }
        if (yScaleFactor > 0) {
            params.height = Math.round(originalHeight * multiplier(yScaleFactor, scale));
        }
        sourceView.setLayoutParams(params);
    }
}
