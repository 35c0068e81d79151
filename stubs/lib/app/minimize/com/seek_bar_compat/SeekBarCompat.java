/* Stand-in for SeekBarCompat 0.2.x (app.minimize.com.seek_bar_compat), a working view: the library is not on Maven
 * Central. Upstream it is a SeekBar that tints its thumb and track from XML attributes; the code calls only SeekBar's
 * own methods, so this is the platform SeekBar under the library's name. */
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * XML tint attributes ignored, unlike the library.
 */
public class SeekBarCompat extends SeekBar {

    public SeekBarCompat(Context context) {
        super(context);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
