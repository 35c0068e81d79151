/*
 * Animates a view's size and top/left margins from the values it had when wrapped toward target
 * values, by rewriting its MarginLayoutParams in place. The constructor records the originals and
 * defaults every target to them. Each target setter stores that target's signed distance from its
 * original. updateScale and updatePosition add progress times those distances and push the params
 * back, so nothing changes until a setter has run.
 */
package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ResizeAndMoveTransformer {

    private static final String TAG = ResizeAndMoveTransformer.class.getSimpleName();
    /**
     * This is the object the view itself holds, cast so margins can be written; the view's params
     * must be MarginLayoutParams or construction throws ClassCastException.
     */
    private final ViewGroup.MarginLayoutParams layoutParams;
    private final View view;
    private int originalWidth;
    private int originalHeight;
    private int originalMarginTop;
    private int originalMarginLeft;

    private int targetHeight;
    private int targetWidth;
    private int targetMarginLeft;
    private int targetMarginTop;

    /**
     * Target minus original for each property; each stays 0 until its setter receives a value that
     * differs from the original.
     */
    private float leftScale;
    private float topScale;
    private float widthScale;
    private float heightScale;

    public ResizeAndMoveTransformer(View view) {
        this.view = view;
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        originalWidth = layoutParams.width;
        originalHeight = layoutParams.height;
        originalMarginLeft = layoutParams.leftMargin;
        originalMarginTop = layoutParams.topMargin;

        // targets should have default values in case is not set.
        targetHeight = originalHeight;
        targetWidth = originalWidth;
        targetMarginLeft = originalMarginLeft;
        targetMarginTop = originalMarginTop;
        Log.d(TAG, "originalLeft=" + originalMarginLeft + " originalTop=" + originalMarginTop);
    }

    /**
     * This is linear and unclamped. With left 20, target 120 and scale 0.5, leftMargin becomes 20
     * + 100 * 0.5 = 70. Margins whose target equals the original keep their current value.
     */
    public void updatePosition(float scale) {
        if (originalMarginLeft != targetMarginLeft) {
            layoutParams.leftMargin = (int) (originalMarginLeft + (leftScale * scale));
        }
        if (originalMarginTop != targetMarginTop) {
            layoutParams.topMargin = (int) (originalMarginTop + (topScale * scale));
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sizes whose target equals the original are reset to it rather than skipped.
     */
    public void updateScale(float scale) {
        if (originalWidth != targetWidth) {
            layoutParams.width = getNewValue(originalWidth, targetWidth, scale, widthScale);
        } else {
            layoutParams.width = originalWidth;
        }
        if (originalHeight != targetHeight) {
            layoutParams.height = getNewValue(originalHeight, targetHeight, scale, heightScale);
        } else {
            layoutParams.height = originalHeight;
        }

        view.setLayoutParams(layoutParams);
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;

        if (this.targetWidth != originalWidth) {
            widthScale = this.targetWidth - originalWidth;
        }
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;

        if (this.targetHeight != originalHeight) {
            heightScale = this.targetHeight - originalHeight;
        }


    }

    public void setTargetMarginLeft(int targetMarginLeft) {
        this.targetMarginLeft = targetMarginLeft;

        if (this.targetMarginLeft != originalMarginLeft) {
            leftScale = this.targetMarginLeft - originalMarginLeft;
        }
    }

    public void setTargetMarginTop(int targetMarginTop) {
        this.targetMarginTop = targetMarginTop;

        if (this.targetMarginTop != originalMarginTop) {
            topScale = this.targetMarginTop - originalMarginTop;
        }
    }

    /**
     * Interpolates, then clamps between initial and target in either direction. Growing from 100
     * toward 300 with factor 200, scale 0.5 gives 200 and scale 1.5 gives 400, which is cut to
     * 300.
     */
    private int getNewValue(int initialValue, int targetValue, float scale, float factor) {
        int newValue = (int) (initialValue + (scale * factor));

        if (initialValue < targetValue) {
            newValue = newValue < initialValue ? initialValue : newValue;
            newValue = newValue > targetValue ? targetValue : newValue;
        } else {
            newValue = newValue < targetValue ? targetValue : newValue;
            newValue = newValue > initialValue ? initialValue : newValue;
        }
        return newValue;
    }
}
