package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;

/**
 * Changes the size of a view while the player panel slides. The scale goes from 1 (mini player, collapsed)
 * to 0 (expanded). A factor is the size multiplier reached at scale 1; a factor of 0 leaves that axis alone.
 */
public abstract class Transformer {

    protected final View sourceView;
    protected final View targetView;
    protected float xScaleFactor = 0.0f;
    protected float yScaleFactor = 0.0f;

    public Transformer(View sourceView, View targetView) {
        this.sourceView = sourceView;
        this.targetView = targetView;
    }

    public void setXScaleFactor(float xScaleFactor) {
        this.xScaleFactor = xScaleFactor;
    }

    public void setYScaleFactor(float yScaleFactor) {
        this.yScaleFactor = yScaleFactor;
    }

    public abstract void updateScale(float scale);

    /**
     * Multiplier for an axis at the given slide scale: 1 when expanded, the factor when collapsed.
     */
    protected float multiplier(float factor, float scale) {
        if (factor <= 0) {
            return 1.0f;
        }
        return 1.0f + (factor - 1.0f) * scale;
    }
}
