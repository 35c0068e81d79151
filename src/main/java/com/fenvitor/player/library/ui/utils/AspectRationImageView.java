/*
 * Image view whose height always follows its width at a 16:9 ratio.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRationImageView extends ImageView {
    public AspectRationImageView(Context context) {
        super(context);
    }

    public AspectRationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AspectRationImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The parent's height spec is ignored. The width size is taken as is and the height is width *
     * 9 / 16 in integer math, so 320 px gives 180 and 1080 px gives 607. setMeasuredDimension
     * alone fulfils the measure contract without super.onMeasure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set a 16:9 layout based on the width.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = w * 9 / 16;
        setMeasuredDimension(w, h);
    }
}
