/* Stand-in for pagertabindicator 1.0.x's PagerTabsIndicator, a working view: com.hold1:pagertabindicator is not on
 * Maven Central. It shows one tab per page of an AndroidX ViewPager's adapter (the adapter's TabViewProvider.CustomView
 * view, else a TextView with the page title), follows the pager (TabView.onOffset, an indicator line under the
 * current tab) and sets the pager's page when a tab is tapped. The tabs are built again when the adapter's data set
 * changes, and by refresh(). */
package com.hold1.pagertabsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows one tab per page of the followed ViewPager's adapter in a horizontally scrolling strip,
 * slides a drawn indicator line between tabs as the pager scrolls, and sets the pager's page when
 * a tab is tapped. setViewPager hooks a page listener and a data-set observer that feed the shared
 * position and offset through select and refresh. dispatchDraw reads those fields to place the
 * line. A text color set later reaches only tabs built by the next refresh.
 */
public class PagerTabsIndicator extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private final float density;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int position;
    private float positionOffset;
    private int textColor = Color.BLACK;
    private int indicatorColor = Color.BLACK;
    private int dividerColor = Color.TRANSPARENT;
    private int indicatorBgColor = Color.TRANSPARENT;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int page, float offset, int offsetPixels) {
            position = page;
            positionOffset = offset;
            if (tab(page) instanceof TabView) {
                ((TabView) tab(page)).onOffset(1 - offset);
            }
            if (offset > 0 && tab(page + 1) instanceof TabView) {
                ((TabView) tab(page + 1)).onOffset(offset);
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int page) {
            select(page);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public PagerTabsIndicator(Context context) {
        this(context, null);
    }

    public PagerTabsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Follows this pager (null: none) and builds its tabs. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        viewPager = pager;
        observedAdapter = pager != null ? pager.getAdapter() : null;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        if (observedAdapter != null) {
            // the adapter tells its pager first, so the pager has taken the change when the tabs are built
            observedAdapter.registerDataSetObserver(dataSetObserver);
        }
        refresh();
    }

    public PagerTabsIndicator setTextColor(int color) {
        textColor = color;
        return this;
    }

    public PagerTabsIndicator setIndicatorColor(int color) {
        indicatorColor = color;
        return this;
    }

    public PagerTabsIndicator setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public PagerTabsIndicator setIndicatorBgColor(int color) {
        indicatorBgColor = color;
        return this;
    }

    /** Builds the tabs again from the pager's adapter. */
    public void refresh() {
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View tab;
                if (adapter instanceof TabViewProvider.CustomView) {
                    tab = ((TabViewProvider.CustomView) adapter).getView(i);
                } else {
                    TextView text = new TextView(getContext());
                    CharSequence title = adapter.getPageTitle(i);
                    text.setText(title != null ? title : "");
                    text.setTextColor(textColor);
                    text.setGravity(Gravity.CENTER);
                    int padding = (int) (12 * density);
                    text.setPadding(padding, 0, padding, 0);
                    tab = text;
                }
                final int page = i;
                tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
                tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            select(viewPager.getCurrentItem());
        }
        requestLayout();
        invalidate();
    }

    private View tab(int index) {
        return index >= 0 && index < tabs.getChildCount() ? tabs.getChildAt(index) : null;
    }

    private void select(int page) {
        position = page;
        positionOffset = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof TabView) {
                ((TabView) tabs.getChildAt(i)).onOffset(i == page ? 1 : 0);
            }
        }
        View selected = tab(page);
        if (selected != null) {
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View current = tab(position);
        if (current == null) {
            return;
        }
        int bottom = getHeight();
        paint.setColor(indicatorBgColor);
        canvas.drawRect(0, bottom - density, tabs.getWidth(), bottom, paint);
        paint.setColor(dividerColor);
        for (int i = 0; i < tabs.getChildCount() - 1; i++) {
            float x = tabs.getChildAt(i).getRight();
            canvas.drawRect(x, bottom / 4f, x + density, bottom * 3 / 4f, paint);
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tab(position + 1);
        if (next != null && positionOffset > 0) {
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, bottom - 3 * density, right, bottom, paint);
    }
}
