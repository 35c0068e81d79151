/* Stand-in for Android-SpinKit 1.x's CubeGrid style (com.github.ybq:Android-SpinKit is published on JitPack only),
 * part of the working SpinKit stand-in: a 3x3 grid of squares in the sprite's colour, drawn still (the code only
 * needs a visible indicator). */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class CubeGrid extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Drawn still here; SpinKit's CubeGrid animates its nine squares.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int size = Math.min(b.width(), b.height());
        float cell = size / 3f;
        float left = b.centerX() - size / 2f;
        float top = b.centerY() - size / 2f;
        paint.setColor(getColor());
        paint.setAlpha(getAlpha() * (getColor() >>> 24) / 255);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                canvas.drawRect(left + col * cell + 1, top + row * cell + 1,
                        left + (col + 1) * cell - 1, top + (row + 1) * cell - 1, paint);
            }
        }
    }
}
