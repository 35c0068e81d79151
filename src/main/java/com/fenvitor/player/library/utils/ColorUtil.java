/*
 * Computes colour measures from packed ARGB ints: a weighted brightness, a luminance darkness
 * test, the darkest palette swatch and a channel-inverted complement, plus drawable tinting.
 */
package com.fenvitor.player.library.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.palette.graphics.Palette;

import java.util.List;

/**
 * Color utils
 */
public class ColorUtil {

    /**
     * Weights sum to 1.0, so the result stays in 0 to 255: white gives sqrt(65025) = 255 and black
     * gives 0.
     */
    public static int getBrightness(int color) {
        return (int) Math.round(Math.sqrt(
                0.241 * (Color.red(color) * Color.red(color)) +
                        0.691 * (Color.green(color) * Color.green(color)) +
                        0.068 * (Color.blue(color) * Color.blue(color))));
    }

    public static Palette.Swatch getDarkestSwatch(List<Palette.Swatch> swatches) {
        // Seeds with the first swatch, so an empty list throws; a strict comparison keeps the
        // earlier swatch on ties.
        Palette.Swatch darkestSwatch = swatches.get(0);
        int darkestSwatchBrightness = getBrightness(darkestSwatch.getRgb());

        for (Palette.Swatch swatch : swatches) {
            int brightness = getBrightness(swatch.getRgb());
            if (brightness < darkestSwatchBrightness) {
                darkestSwatchBrightness = brightness;
                darkestSwatch = swatch;
            }
        }
        return darkestSwatch;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // API 21 and up tint through DrawableCompat; older versions fall back to an SRC_ATOP
        // colour filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static boolean isColorDark(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    public static int getComplimentColor(int color) {
        // get existing colors
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        // find compliments
        red = (~red) & 0xff;
        blue = (~blue) & 0xff;
        green = (~green) & 0xff;

        return Color.argb(alpha, red, green, blue);
    }
}
