/*
 * A touch-catching view that opens or closes the top menu of its host SingleScreenActivity. While
 * the stored position is exactly 0, any touch closes the menu; otherwise touches go to a gesture
 * detector that opens the menu on a downward fling when the activity allows top scrolling.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TopMenuBlocker extends View {
    private SingleScreenActivity activity;
    private GestureDetectorCompat mDetector;
    private float position = 1;
    private static final String TAG = TopMenuBlocker.class.getSimpleName();
    public TopMenuBlocker(Context context) {
        super(context);
        init(context);
    }

    public TopMenuBlocker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopMenuBlocker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopMenuBlocker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Must be created with a SingleScreenActivity as context, or this cast throws
        // ClassCastException.
        activity = (SingleScreenActivity) context;
        mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                Log.d(TAG, "onDown");
                return true;
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                Log.d(TAG, "onFling " + velocityY);
                // A positive velocityY means a downward fling in screen coordinates; upward
                // flings, or a top menu that cannot scroll, return false.
                if (velocityY > 0 && activity.isTopScrollable()) {
                    activity.openTopMenu();
                    return true;
                } else {
                    return false;
                }
            }
        });
        setLongClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exact float comparison: a position of 0.01 still routes touches to the detector, while
        // at 0 every event of a gesture, not just the first, calls closeTopMenu.
        if (position == 0) {
            Log.d(TAG, "closeTopMenu");
            activity.closeTopMenu();
            return true;
        } else {

            mDetector.onTouchEvent(event);
            // Always returns true, so this view consumes every touch it receives.
            return true;
        }
    }

    /**
     * Defaults to 1 until set; only the value 0 changes touch handling.
     */
    public void setPosition(float position) {
        this.position = position;
    }
}
