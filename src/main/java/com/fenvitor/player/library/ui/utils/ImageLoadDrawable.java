/*
 * Placeholder drawable for loading images: it fills the canvas with a background color and a
 * lighter band that sweeps from left to right. LoadDrawableManager supplies both colors at
 * construction. It drives the sweep by calling updatePercent with 0 to 100, which stores the value
 * and asks for a redraw.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ImageLoadDrawable extends Drawable implements LoadDrawableManager.LoadDrawable {
    private static final String TAG = "ImageLoadDrawable";

    private Paint paint;

    private int percent = 0;

    private int backgroundColor;
    private int gradientColor;

    public ImageLoadDrawable(Context context) {
        this.paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        backgroundColor = LoadDrawableManager.getInstance().getBackgroundColor();
        gradientColor = LoadDrawableManager.getInstance().getGradientColor();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The gradient band is as wide as the canvas and moves over three widths. At 0 percent it
        // lies wholly left of the canvas and at 100 wholly right, so both ends show only
        // background. With width 200 and percent 50 it runs from 100 to 300, peaking at 200. CLAMP
        // keeps the end color, the background, outside the band.
        Rect r = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        int length = canvas.getWidth();
        int blend = length;
        int totalLength = length + blend * 2;

        Shader shader = new LinearGradient(- length + percent * totalLength / 100, 0, percent * totalLength / 100, 0, new int [] { backgroundColor, gradientColor, backgroundColor }, new float [] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        canvas.drawRect(r, paint);
    }

    public void updatePercent(int percent) {
        this.percent = percent;
        invalidateSelf();
    }

    /**
     * Alpha and color filter requests have no effect; drawing always uses the two manager colors.
     */
    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
