/*
 * Returns the new-programs indicator tinted with a given colour, caching one copy per colour in a
 * static map so repeat calls return the same Drawable.
 */
package com.fenvitor.player.library.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.fenvitor.player.library.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Image utils
 */
public class ImageUtil {

    private static Map<Integer, Drawable> newIconMap = new HashMap<>();

    public static Drawable getNewIconWithColor(Context context, int tintColor) {
        Drawable coloredIcon = newIconMap.get(tintColor);
        if (coloredIcon == null) {
            // mutate() gives this copy its own state, so tinting it leaves other uses of the
            // resource untouched.
            coloredIcon = ContextCompat.getDrawable(context, R.drawable.an_programs_new_indicator).getConstantState().newDrawable().mutate();

            ColorUtil.tintDrawable(coloredIcon, tintColor);

            newIconMap.put(tintColor, coloredIcon);
        }
        return coloredIcon;
    }

}
