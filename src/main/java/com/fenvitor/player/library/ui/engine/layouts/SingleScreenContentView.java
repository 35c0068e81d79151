/*
 * Frame that watches touches on its content for a downward fling that opens the top menu. It
 * closes that menu when its position is zero. The host context must implement TopMenuHolder, which
 * reports whether the top can scroll and provides the open and close calls. setPosition drives
 * interception: a negative value lets every touch pass, zero closes the menu and consumes the
 * touch, and any other value lets children get touches while the gesture detector observes them.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;

public class SingleScreenContentView extends FrameLayout {

    private static final String TAG = SingleScreenContentView.class.getSimpleName();
    private int minFlingLength;
    private float maxFlingVelocity;
    private GestureDetectorCompat mDetector;
    /**
     * Starts at 1, so fling detection is active until setPosition changes it.
     */
    private float position = 1.0f;
    private TopMenuHolder activity;


    public SingleScreenContentView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SingleScreenContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleScreenContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public SingleScreenContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        Resources resources = context.getResources();
        // Minimum vertical travel for an opening fling, and also the most sideways drift allowed.
        minFlingLength = resources.getDimensionPixelSize(R.dimen.an_fling_min_size);
        ViewConfiguration vc = ViewConfiguration.get(context);
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Throws ClassCastException if the view is inflated in a context that is not a
        // TopMenuHolder.
        activity = (TopMenuHolder) context;
        mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                Log.d(TAG, "onDown");
                return true;
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // Ratio to the platform's maximum fling speed, used only in the log line.
                float v = velocityY / maxFlingVelocity;
                Log.d(TAG, "onFling " + velocityY + " " + event1.getY() + " " + event2.getY() + " " + v);
                // Example with a 100 px minimum: a fling from y 40 to y 220 with 30 px sideways
                // drift and positive velocity opens the menu, but a 60 px vertical move or a 120
                // px drift does not.
                if (velocityY > 0 && event2.getY() - event1.getY() > minFlingLength && Math.abs(event1.getX() - event2.getX()) < minFlingLength && activity.isTopScrollable()) {
                    activity.openTopMenu();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Being long-clickable makes View.onTouchEvent report touches as handled, so the frame
        // keeps receiving a gesture that no child takes.
        setLongClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (position < 0) {
            return false;
        } else if (position == 0.0f) {
            Log.d(TAG, "closeTopMenu");
            activity.closeTopMenu();
            return true;
        }
        // The detector only sees events the frame does not intercept, and returning false leaves
        // them for the children.
        if (!super.onInterceptTouchEvent(ev)) {
            mDetector.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = super.onTouchEvent(event);
        if (position == 0.0f) {
            Log.d(TAG, "closeTopMenu");
            activity.closeTopMenu();
            return true;
        }
        if (!b) {
            mDetector.onTouchEvent(event);
        }
        return b;
    }

    public void setPosition(float position) {
        this.position = position;
    }
}
