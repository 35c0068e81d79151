/*
 * Shows the components from the "content" attribute as pages of a ViewPager that advances on a
 * timer and can show a circle indicator. generateView builds the children and keeps only those
 * with a view, then sets the pager height. That height is either the "height" attribute in dp or a
 * ratio of the screen width, plus half the tallest button when a child implementing
 * ExtraBottomView asks for extra bottom space. Message 0 on the handler drives autoplay: each
 * delivery moves to the next page, wrapping to the first, and posts itself again, while a
 * page-change listener restarts the countdown on every scroll. clean stops the messages, detaches
 * the adapter, cleans the children through the adapter and drops the references.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager component that shows its content components in a ViewPager
 *
 * <component typename="pager" size=''>
 * <attributes>
 * <attribute name="background-color" type="integer" value="@color/an_poster_background_video"/>
 * </attributes>
 * <content>
 * <component typename="poster">
 * ...
 * </component>
 * <component typename="poster">
 * ...
 * </component>
 * ...
 * </content>
 * </component>
 */
public class PagerView extends UIComponent {
    public static final String TYPENAME = "pager";
    public static final String SIZE_BIG = "big";
    public static final String SIZE_MEDIUM = "medium";
    public static final String SIZE_SMALL = "small";
    private static final String INDICATOR_TOP_LEFT = "top_left";
    private static final String INDICATOR_TOP_RIGHT = "top_right";
    private static final String INDICATOR_BOTTOM_LEFT = "bottom_left";
    private static final String INDICATOR_BOTTOM_RIGHT = "bottom_right";
    private static final String INDICATOR_NONE = "none";
    List<UIComponent> components;
    private ViewPager viewPager;
    private PagerViewAdapter adapter;
    /**
     * Tallest button height in pixels among children that need extra bottom space; it stays 0 when
     * none do.
     */
    private int buttonHeight;
    /**
     * Seconds between automatic page changes.
     */
    private int interval;
    private CircleIndicator circleIndicator;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For example, with 3 pages on index 2, the next index 3 equals the count, so the
            // pager wraps to page 0.
            int currentIndex = viewPager.getCurrentItem() + 1;
            if (currentIndex == viewPager.getAdapter().getCount()) {
                currentIndex = 0;
            }
            viewPager.setCurrentItem(currentIndex, true);

            // Posting again keeps autoplay running until clean removes message 0; interval * 1000
            // converts seconds to milliseconds.
            sendEmptyMessageDelayed(0, interval * 1000);
        }
    };

    public PagerView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject privateParams) {
        super(activity, parent, fragmentManager, uiObject, privateParams);
    }

    @Override
    protected View generateView() {
        ViewGroup pagerViewLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.an_pager_view, null);

        viewPager = (ViewPager) pagerViewLayout.findViewById(R.id.pager);

        List<UIObject> uiContent = (List<UIObject>) getUIAttribute("content").getValue();

        components = new ArrayList<>();
        for (UIObject uiObject : uiContent) {
            if (uiObject.getAttribute("typename") != null) {
                UIComponent component = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(), uiObject.getParams(), uiObject.getPrivateParams(), getContext(), this, getFragmentManager());

                // getView is called here, so each kept child has its view built before the adapter
                // sees it, and children without a view are left out entirely.
                if (component == null || component.getView() == null) {
                    continue;
                }

                components.add(component);
            }
        }

        // False means pages scrolled out of the pager are not cleaned and can be shown again with
        // the same view; the children are cleaned only through adapter.clean in clean.
        adapter = new PagerViewAdapter(components, false);
        viewPager.setAdapter(adapter);

        boolean needExtraBottom = false;

        // A custom height is taken in dp and applied to both the container and the pager.
        if (getUIAttribute("height") != null) { //use custom height if it`s defined

            int height = getUIAttribute("height").getIntValue(0);
            Util.setLayoutParamsHeightDp(pagerViewLayout, height);
            Util.setLayoutParamsHeightDp(viewPager, height);

        } else {

            //get screen size in pixels
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);

            //determinate if this is a Poster with button

            for (UIComponent component : components) {
                // Only children that implement ExtraBottomView and return true count;
                // button_height falls back to the an_poster_button_height dimension.
                if (component instanceof ExtraBottomView && ((ExtraBottomView) component).needExtraBottom()) {
                    int componentButtonHeight = component.getUIAttributePixelValue("button_height", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height));

                    if (componentButtonHeight > buttonHeight) {
                        buttonHeight = componentButtonHeight;
                    }

                    needExtraBottom = true;
                }
            }
            Log.d(TAG, "needExtraBottom=" + needExtraBottom);

            // Any value other than "medium", including "small", uses the 9:16 ratio; a 1080 pixel
            // wide screen gives 607 pixels for big and 405 for medium.
            String size = getUIAttributeStringValue("size", SIZE_BIG);
            int totalHeight = 0;
            if (size.equals(SIZE_MEDIUM)) {
                totalHeight = 6 * displaymetrics.widthPixels / 16; //ratio 6:16
            } else { //might be also SIZE_BIG
                totalHeight = 9 * displaymetrics.widthPixels / 16; //ratio 9:16
            }

            //Add extra with a padding of half button size
            if (needExtraBottom) {
                // Half the button height plus one pixel; for example, a 96 pixel button adds 49.
                totalHeight = totalHeight + (buttonHeight / 2) + 1;
            }



            Util.setLayoutParamsHeightPixel(pagerViewLayout, totalHeight);
            Util.setLayoutParamsHeightPixel(viewPager, totalHeight);
        }

        // Defaults to 8 seconds; zero or a negative value, or having no pages, disables autoplay.
        interval = getUIAttributeIntValue("interval", 8);
        if (interval > 0 && components.size() > 0) {
            handler.sendEmptyMessageDelayed(0, interval * 1000);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Scrolls from the user and from autoplay both reset the countdown, and
                    // removing first keeps at most one message pending.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, interval * 1000);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        //Setup indicator
        String indicatorType = getUIAttributeStringValue("indicator_type", INDICATOR_BOTTOM_RIGHT);

        setupIndicator(pagerViewLayout, indicatorType, needExtraBottom);


        return pagerViewLayout;
    }

    private void setupIndicator(ViewGroup pagerViewLayout, String indicatorType, boolean needExtraMargin) {
        //Setup Indicator
        if (indicatorType == null || indicatorType.equalsIgnoreCase(INDICATOR_NONE) || components == null || components.size() < 2) {
            return;
        }

        circleIndicator = new CircleIndicator(getContext());
        circleIndicator.setViewPager(viewPager);
        // addView with a width and height gets default layout params from pagerViewLayout, so the
        // cast below relies on the inflated root being a RelativeLayout.
        pagerViewLayout.addView(circleIndicator, RelativeLayout.LayoutParams.WRAP_CONTENT, getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_indicator_height));
        RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) circleIndicator.getLayoutParams();

        // The type is lower-cased to match the case-insensitive check above; an unknown type adds
        // no rules and keeps RelativeLayout's default top-left placement.
        switch (indicatorType.toLowerCase()) {
            case INDICATOR_TOP_LEFT:
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case INDICATOR_TOP_RIGHT:
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case INDICATOR_BOTTOM_LEFT:
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case INDICATOR_BOTTOM_RIGHT:
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }

        int margin = this.getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard);
        int indicatorMargin = margin / 2;

        // The full standard margin is used on the sides and half of it on the top and bottom.
        indicatorParams.setMargins(margin, indicatorMargin, margin, indicatorMargin);

        int color = getColorUIAttribute("indicator_color", getColor(R.color.an_poster_text_color));
        circleIndicator.setColor(color);
    }

    @Override
    public void clean() {
        super.clean();


        if (handler != null) {
            // Stops autoplay; a pending message would otherwise run handleMessage after viewPager
            // has been set to null.
            handler.removeMessages(0);
        }

        if (view != null) {
            view = null;
        }

        if (viewPager != null) {
            // The adapter is detached before adapter.clean, so the pager no longer holds pages
            // whose components are being cleaned.
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (adapter != null) {
            // adapter.clean cleans every child and clears the list it shares with components, so
            // the clear below finds it already empty.
            adapter.clean();
            adapter = null;
        }

        if (circleIndicator != null) {
            circleIndicator = null;
        }

        if (components != null) {
            components.clear();
            components = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    //interface used for components that need extra space at the bottom
    public interface ExtraBottomView {

        /**
         * Returning true makes PagerView add room below the pages for half of this component's
         * button_height.
         */
        boolean needExtraBottom();
    }
}
