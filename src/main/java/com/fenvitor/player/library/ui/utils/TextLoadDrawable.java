/*
 * Placeholder drawable for loading text: it draws stacked bars of varying width, each with its own
 * left-to-right shimmer. Bar height and gap come from dimension resources, and colors come from
 * LoadDrawableManager. The manager's animator calls updatePercent with 0 to 100 to move the
 * shimmer and redraw.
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

import com.fenvitor.player.library.R;

public class TextLoadDrawable extends Drawable implements LoadDrawableManager.LoadDrawable {
    private static final String TAG = "TextLoadDrawable";

    private Paint paint;

    private int lineHeight;
    private int lineSpace;

    private int percent = 0;

    /**
     * Bar widths as percent of the canvas width, reused in order: 80, 60, 90, 80, and so on.
     */
    private int[] lineWidths = new int [] { 80, 60, 90 };

    private int backgroundColor;
    private int gradientColor;

    public TextLoadDrawable(Context context) {
        this.paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        lineHeight = context.getResources().getDimensionPixelSize(R.dimen.an_text_load_line_height);
        lineSpace = context.getResources().getDimensionPixelSize(R.dimen.an_text_load_line_space);

        backgroundColor = LoadDrawableManager.getInstance().getBackgroundColor();
        gradientColor = LoadDrawableManager.getInstance().getGradientColor();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Only whole bar-plus-gap slots are drawn, so the last bar never runs past the bottom:
        // height 100 with bar 12 and gap 8 gives 5 bars, with widths cycling through lineWidths.
        int lines = canvas.getHeight() / (lineHeight + lineSpace);

        int top = 0;

        for (int i = 0; i < lines; i++) {
            // The blend, which is the shimmer band's width, is a quarter of the canvas width for
            // every bar, whatever that bar's length.
            drawLine(canvas, top, canvas.getWidth() * lineWidths[i % lineWidths.length] / 100, canvas.getWidth() / 4);

            top += (lineHeight + lineSpace);
        }
    }

    private void drawLine(Canvas c, int top, int length, int blend) {
        Rect r = new Rect(0, top, length, top + lineHeight);

        // The band travels over the length plus two blends, starting wholly left of the bar and
        // ending wholly right. Canvas width 400 gives blend 100; an 80 percent bar of 320 has
        // total 520, so at percent 50 the band runs from 160 to 260. CLAMP keeps the background
        // color outside the band.
        int totalLength = length + blend * 2;

        Shader shader = new LinearGradient(- blend + percent * totalLength / 100, 0, percent * totalLength / 100, 0, new int [] { backgroundColor, gradientColor, backgroundColor }, new float [] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        c.drawRect(r, paint);
    }

    public void updatePercent(int percent) {
        this.percent = percent;
        invalidateSelf();
    }

    /**
     * Alpha and color filter calls have no effect.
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
