/*
 * A FrameLayout that reads a child view id from its XML "scrollableView" attribute and, once
 * inflation finishes, looks up that child and keeps it as its scrollable view. Keeping the view
 * attaches a touch listener that returns false, so the view's own touch handling still runs.
 * Touches on the container itself get the default FrameLayout handling.
 */
package com.fenvitor.player.library.expandrecycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;

public class DraggableContainer extends FrameLayout {

    private String TAG = getClass().getSimpleName();

    private View scrollableView;
    private int scrollableViewId;

    public DraggableContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public DraggableContainer(Context context) {
        this(context, null);
    }

    public DraggableContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DraggableContainer);
        // -1 is the "attribute not set" marker that onFinishInflate checks before any lookup.
        scrollableViewId = a.getResourceId(R.styleable.DraggableContainer_scrollableView, -1);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup has to wait until inflation finishes because the XML children are not
        // attached before then, so findViewById would find nothing.
        if (scrollableViewId != -1) {
            setScrollableView(this.findViewById(scrollableViewId));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        log("onTouchEvent");
        return super.onTouchEvent(event);
    }

    private void log(String msg) {
    }

    public View getScrollableView() {
        return scrollableView;
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
        // Returning false from this listener reports the event as unhandled, so the view's normal
        // onTouchEvent still processes every touch.
        scrollableView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }


}
