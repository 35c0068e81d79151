/* Stand-in for Android-SpinKit 1.x's SpinKitView (com.github.ybq:Android-SpinKit is published on JitPack only), a
 * working view: an indeterminate ProgressBar whose drawable is a Sprite (a CubeGrid unless another is set), so that
 * getIndeterminateDrawable().setColor(int) works as the code calls it (other drawables, such as the theme's, are
 * not taken). */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.CubeGrid;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
        setIndeterminateDrawable(new CubeGrid());
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        if (d == null || d instanceof Sprite) {
            super.setIndeterminateDrawable(d);
        }
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        return (Sprite) super.getIndeterminateDrawable();
    }
}
