/*
 * Text view that, each time its size changes, cuts its text to the number of whole lines that fit
 * the new height and ends it with three dots.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

public class EllipsizedTextView extends AppCompatTextView {
    private static final String TAG = EllipsizedTextView.class.getSimpleName();

    public EllipsizedTextView(Context context) {
        super(context);
        init();
    }

    public EllipsizedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EllipsizedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(TAG, "onSizeChanged " + getText().subSequence(0, Math.min(10, getText().length())) +
                " " + w + " " + h + " " + getLineHeight());

        // Whole lines that fit: height 100 with line height 30 gives 3.
        int lines = h / getLineHeight();

        Log.d(TAG, "lines=" + lines);

        // Nothing changes when not even one line fits or the text already fits. Otherwise the text
        // is cut three characters before the end of the last fitting line and "..." is appended;
        // with 3 lines the cut uses the end offset of layout line index 2.
        if (lines > 0 && this.getLineCount() > lines) {
            //ellipsize
            int endOfLastLine = getLayout().getLineEnd(lines - 1);
            String originalText = getText().toString();
            CharSequence result = originalText;

            // If that offset is 3 or less, the same text is set again unchanged.
            if (endOfLastLine > 3) {
                result = getText().subSequence(0, endOfLastLine - 3) + "...";
            }

            setText(result);
        }
    }
}
