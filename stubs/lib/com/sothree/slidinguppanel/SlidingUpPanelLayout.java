/* Stand-in for AndroidSlidingUpPanel 3.x (com.sothree.slidinguppanel.SlidingUpPanelLayout), a working view: the
 * published builds (3.3.1, 3.4.0) depend on the support library, which is not served, and there is no AndroidX build.
 * Child 0 is the main content, child 1 the panel. The panel shows its collapsed height (setPanelHeight) at the bottom,
 * slides up to full height when expanded, and is out of sight when hidden; setPanelState and a vertical touch drag on
 * the panel (while touch is enabled) change the state and tell the listeners; a tap on the panel expands or collapses it
 * (the library's default drag view). It reads no XML attributes. */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        }
    }

    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();
    private final int touchSlop;
    private PanelState state = PanelState.COLLAPSED;
    private int panelHeight;
    private boolean touchEnabled = true;
    /** 0 collapsed, 1 expanded */
    private float slideOffset;
    private float downY;
    private float downOffset;
    private boolean tracking;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Moves the panel to the state at once (DRAGGING is ignored) and tells the listeners. */
    public void setPanelState(PanelState newState) {
        // A null or DRAGGING state returns silently here, whereas the library's setPanelState
        // throws IllegalArgumentException for either of them.
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        if (newState == PanelState.EXPANDED) {
            slideOffset = 1;
        } else if (newState == PanelState.COLLAPSED || newState == PanelState.ANCHORED) {
            // ANCHORED puts the panel at a fixed half-way offset of 0.5 here, whereas the library
            // slides it to its anchor point, which defaults to 1 (the fully expanded position).
            slideOffset = newState == PanelState.ANCHORED ? 0.5f : 0;
        }
        requestLayout();
        if (newState != PanelState.HIDDEN) {
            for (PanelSlideListener l : listeners) {
                l.onPanelSlide(getPanel(), slideOffset);
            }
        }
        changeState(newState);
    }

    /** The panel's height when collapsed. */
    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** As the library with no umanoDragView: the panel is the drag view, and a tap on it expands or collapses it. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getPanel() != null) {
            getPanel().setOnClickListener(v -> {
                if (isEnabled() && touchEnabled) {
                    setPanelState(state == PanelState.EXPANDED || state == PanelState.ANCHORED
                            ? PanelState.COLLAPSED : PanelState.EXPANDED);
                }
            });
        }
    }

    private void changeState(PanelState newState) {
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener l : listeners) {
            l.onPanelStateChanged(getPanel(), previous, newState);
        }
    }

    private int innerHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeight;
            if (i == 0) {
                childHeight = MeasureSpec.makeMeasureSpec(
                        Math.max(0, innerHeight - (state == PanelState.HIDDEN ? 0 : panelHeight)), MeasureSpec.EXACTLY);
            } else {
                int lpHeight = child.getLayoutParams().height;
                childHeight = lpHeight == LayoutParams.WRAP_CONTENT
                        ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST)
                        : MeasureSpec.makeMeasureSpec(lpHeight == LayoutParams.MATCH_PARENT ? innerHeight : lpHeight,
                        MeasureSpec.EXACTLY);
            }
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = top + innerHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childTop = top;
            if (i == 1) {
                int range = Math.max(0, child.getMeasuredHeight() - panelHeight);
                childTop = state == PanelState.HIDDEN ? bottom
                        : bottom - panelHeight - (int) (slideOffset * range);
            }
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    private boolean isOverPanel(MotionEvent ev) {
        View panel = getPanel();
        return panel != null && ev.getY() >= panel.getTop() && ev.getY() < panel.getBottom();
    }

    private boolean canDrag() {
        return touchEnabled && getPanel() != null && state != PanelState.HIDDEN;
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        changeState(PanelState.DRAGGING);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            tracking = false;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downOffset = slideOffset;
            tracking = isOverPanel(ev);
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && tracking && !dragging
                && Math.abs(ev.getY() - downY) > touchSlop) {
            startDrag();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                tracking = isOverPanel(ev);
                dragging = false;
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    int range = Math.max(1, getPanel().getMeasuredHeight() - panelHeight);
                    slideOffset = Math.max(0, Math.min(1, downOffset + (downY - ev.getY()) / range));
                    requestLayout();
                    for (PanelSlideListener l : listeners) {
                        l.onPanelSlide(getPanel(), slideOffset);
                    }
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (dragging) {
                    dragging = false;
                    setPanelState(slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                return true;
            default:
                return tracking;
        }
    }
}
