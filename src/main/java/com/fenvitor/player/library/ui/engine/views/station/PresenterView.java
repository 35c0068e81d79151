/*
 * Hosts one tab's content component under a navigation header and stacks detail views over it. The
 * constructor builds the child component from the child UIObject. generateView inflates the
 * layout, styles the header from the child's navigation attributes, and puts the child's view in
 * the content frame. openView builds a component from a tapped item and tracks the tap, then
 * either runs a custom action or wraps the component in a DetailView that is pushed on detailStack
 * and slid in. Back presses, goBack and clearDetailStack slide the top detail out, and the stack
 * is only updated when that animation ends.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import androidx.fragment.app.FragmentManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;

import java.util.LinkedList;

/**
 * A presenter like object that
 * holds a single content view
 * manages root navigation / analytics
 * can navigate into other views and manages the current detail list
 * It has a single child which is a full view
 */
public class PresenterView extends UIComponent implements DetailPresenter{
    /**
     * Type name this component reports through getTYPENAME.
     */
    public static final String TYPENAME = "presenter_view";
    /**
     * Built in the constructor. It supplies the navigation colors, logo, actions and tab name, and
     * is cleaned and nulled in clean.
     */
    private UIComponent childComponent;
    private ImageView logo, burgerMenu;
    private FrameLayout contentView;
    private FrameLayout detailViewContainer;
    private TextView detailTitle;
    private LinearLayout actions;
    private View actionBar;
    private View headerBg;
    private TabsView tabsView;
    private int navTextColor;
    /**
     * Open details in opening order, with the last element on top. openView adds entries; a
     * finished close animation and clearDetailStack remove them.
     */
    private LinkedList<DetailView> detailStack = new LinkedList<>();
    /**
     * Top detail, or null when none is open. Back presses and the close animation act on it.
     */
    private DetailView detail;

    public PresenterView(AppCompatActivity context, TabsView tabsView, FragmentManager fManager, UIObject params,
                         UIObject privateParams, UIObject child) {
        super(context, tabsView, fManager, params, privateParams);
        this.tabsView = tabsView;

        // The child's typename attribute selects which component the factory builds from the
        // child's params.
        childComponent = UIComponentFactory.getUIComponent(child.getAttribute("typename").getValue().toString(),
                child.getParams(), child.getPrivateParams(), context, this, getFragmentManager());
    }

    @Override
    protected View generateView() {
        // Views are looked up once and kept in fields. openView calls getView when
        // detailViewContainer is still null, so these fields depend on this method having run.
        View v = getLayoutInflater().inflate(R.layout.an_presenter_view, null);
        contentView = v.findViewById(R.id.content_view);

        detailViewContainer = v.findViewById(R.id.detail_view);
        actionBar = v.findViewById(R.id.action_bar);
        detailTitle = v.findViewById(R.id.title);

        logo = v.findViewById(R.id.logo);
        burgerMenu = v.findViewById(R.id.burger_menu);
        burgerMenu.setImageResource(R.drawable.ic_menu_white_24dp);

        headerBg = v.findViewById(R.id.header_bg);
        actions = v.findViewById(R.id.actions);

        // navigation colors taken from the child component
        navTextColor = childComponent.getColorUIAttribute("navigation_text_color", Color.BLACK);
        int navigationBackground = childComponent.getColorUIAttribute("navigation_background", Color.WHITE);

        // colors
        burgerMenu.setColorFilter(navTextColor, PorterDuff.Mode.SRC_ATOP);
        detailTitle.setTextColor(navTextColor);
        headerBg.setBackgroundColor(navigationBackground);

        //add custom actions if any
        View action = childComponent.getActionView(navTextColor);
        // A null action leaves the actions row empty.
        if (action != null) {
            actions.addView(action);
        }

        //set initial message
        detailTitle.setText(getTitle());

        // check if any logo to use
        String logoUrl = childComponent.getUIAttributeStringValue("navigation_logo",
                childComponent.getUIAttributeStringValue("navigation_logo", null));
        // A logo replaces the title text, so exactly one of the two is visible.
        if (logoUrl != null) {
            // we have a logo
            logo.setVisibility(View.VISIBLE);
            detailTitle.setVisibility(View.GONE);

            GlideManager.getGlide(getContext(), logoUrl)
                    .into(logo);
        } else {
            logo.setVisibility(View.GONE);
            detailTitle.setVisibility(View.VISIBLE);
        }

        // Only the action bar is hidden. The header background and content keep the settings made
        // above.
        boolean hideNavBar = childComponent.getUIAttributeBooleanValue("hide_navigation_bar", false);
        if (hideNavBar) {
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setVisibility(View.VISIBLE);
        }
        // This background comes from this presenter's own attributes, defaulting to white, while
        // headerBg uses the child's value.
        actionBar.setBackgroundColor(getColorUIAttribute("navigation_background", Color.WHITE));


        // The child's view goes into the content frame. Details go into the separate detail
        // container.
        this.contentView.addView(childComponent.getView());


        // The lock mode is read once when the view is generated. The burger icon is shown and
        // wired to open the drawer only if the left drawer is unlocked at that moment.
        if(tabsView.getDrawerLayout().getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            // get menu burger icon click ->  open drawer
            burgerMenu.setOnClickListener(v1 -> tabsView.getDrawerLayout().openDrawer(Gravity.LEFT));
            burgerMenu.setVisibility(View.VISIBLE);
        } else {
            burgerMenu.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * @return The title
     */
    @Override
    public String getTitle() {
        // Read from the child's tab_name attribute. It is also shown as the header title when no
        // logo is set.
        return childComponent.getUIAttributeStringValue("tab_name");
    }

    /**
     * Called once a click even happen on the dataList
     * First validate it, then generate the view and open it
     *
     * @param view
     */
    @Override
    public synchronized void openView(UIComponent view, final UIObject item) {
        hideKeyboard();

        // no params -> add empty params
        if (item.getParams() == null) {
            UIObject noParams = new UIObject();
            item.addAttribute(new UIAttribute("params", noParams));
        }

        item.applyTarget(this);
        item.applyTarget(view);

        Log.d(TAG, "openView " + item.getAttribute("typename").getValue().toString());

        // Height defaults to 100% only when neither the private nor the public params set one. For
        // example, a params height of 50% is kept.
        if (item.getPrivateParams().getAttribute("height") == null && item.getParams().getAttribute("height") == null) {
            item.getPrivateParams().addAttribute(new UIAttribute("height", "100%"));
        }

        // The factory may return null, in which case nothing is opened or tracked.
        UIComponent v = UIComponentFactory.getUIComponent(item.getAttribute("typename").getValue().toString(),
                item.getParams(), item.getPrivateParams(), getContext(), this, getFragmentManager());

        if (v != null) {
            // A tap that yields a component equal to the top detail's component is dropped, so a
            // double tap does not push two copies.
            if (detail != null && v.equals(detail.getDetail())) {
                log("duplicate clicks detected");
                return;
            }

            // send view tapped
            AnalyticsManager.getInstance().trackViewTap(getStation(), view.getViewId());

            // check if we have custom action objects fired on click
            boolean customOpen = ViewUtil.executeCustomAction(this, v);
            // When a custom action handled the component, no detail is pushed.
            if(customOpen){
                Log.d(TAG, "customOpen");
            } else{
                this.detail = new DetailView(this, v);
                if (detailViewContainer == null) {
                    // the tab page is not built yet (content opened from an intent)
                    getView();
                }
                // Each detail is added at full size to the FrameLayout, so later details are drawn
                // over earlier ones.
                this.detailViewContainer.addView(detail.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                detailStack.add(detail);
                closeDrawer();
                playAnimation(detail, AnimationDirection.OPEN);
            }
        }
    }

    /**
     * Closes the left drawer only while it is unlocked. Any exception is printed and ignored, so
     * openView carries on.
     */
    private void closeDrawer(){
        try {
            if (tabsView.getDrawerLayout().getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                tabsView.getDrawerLayout().closeDrawer(Gravity.LEFT, true);
            }
        } catch (Exception e){ e.printStackTrace(); }
    }

    private enum AnimationDirection { OPEN, CLOSE }
    /**
     * Slides and fades the top detail's view over 200 ms. OPEN moves x from one sixth of the
     * content width to 0 and alpha from 0 to 1, and CLOSE runs the reverse. For a 600 px content
     * frame, OPEN starts at x = 100.
     */
    private void playAnimation(DetailView detailView, AnimationDirection direction) {
        // Taken from the detail field. Both callers, openView and popDetailStack, pass that same
        // detail.
        final View animatedView = detail.getView();

        ValueAnimator animator = ValueAnimator.ofInt(contentView.getWidth() / 6, 0);
        if(direction == AnimationDirection.CLOSE) {
            animator = ValueAnimator.ofInt(0, contentView.getWidth() / 6);
        }

        animator.setDuration(200);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(direction == AnimationDirection.OPEN) {
                    animatedView.setAlpha(0);
                } else {
                    animatedView.setAlpha(1);
                }
                animatedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(direction == AnimationDirection.OPEN) {
                    // OPEN only notifies the detail once it has reached its place.
                    detailView.onViewOpened();
                } else {
                    // The view is removed and cleaned, then the detail is dropped from the stack.
                    // After that, detail falls back to the new top, or to null when the stack is
                    // empty.
                    detailViewContainer.removeView(animatedView);
                    detailView.clean();

                    if(detailStack.size() > 0) {
                        detailStack.remove(detailView);
                    }

                    if(detailStack.size() > 0) {
                        detail = detailStack.getLast();
                    } else {
                        detail = null;
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        animator.addUpdateListener((ValueAnimator valueAnimator) -> {
            // The animated int is the x offset in pixels, while alpha follows the animation
            // fraction.
            animatedView.setX((int) valueAnimator.getAnimatedValue());

            if(direction == AnimationDirection.OPEN) {
                animatedView.setAlpha(valueAnimator.getAnimatedFraction());
            } else {
                animatedView.setAlpha(1.0f-valueAnimator.getAnimatedFraction());
            }
        });
        animator.start();
    }

    @Override
    public boolean onBackPressed() {
        // ask the detail component first
        if (detailStack.size() > 0 && detail != null) {
            // The open detail handles the press first. If it declines, the top detail is closed.
            // Either way the press is consumed; with no detail open, false lets the caller handle
            // it.
            if (detail.onBackPressed()) {
                return true;
            } else{
                popDetailStack();
                return true;
            }
        }

        return false;
    }

    // ---------- Detail handling -----------

    @Override
    public void goBack() {
        popDetailStack();
    }

    @Override
    public void popDetailStack() {
        // Only starts the close animation; the stack changes when it ends. With no detail open, it
        // only hides the keyboard.
        Log.d(TAG, "popDetailStack");

        if (detail != null) {
            playAnimation(detail, AnimationDirection.CLOSE);
        }

        hideKeyboard();
    }

    public UIComponent getChildComponent() {
        return childComponent;
    }

    @Override
    public void openDrawer() {
        try {
            if(tabsView.getDrawerLayout().getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                tabsView.getDrawerLayout().openDrawer(Gravity.LEFT, true);
            }
        } catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void clearDetailStack() {
        Log.d(TAG, "clearDetailStack");

        // Removes every detail except the top one at once, oldest first, with no animation, then
        // slides the top one out. With three open, two go here and the third animates.
        if (detail != null && detailStack != null && detailStack.size() > 1) {
            while (detailStack.size() > 1) {
                DetailView detailView = detailStack.removeFirst();
                detailViewContainer.removeView(detailView.getView());
                detailView.clean();
            }
        }

        popDetailStack();
    }

    /**
     * On clean - also clean the child component
     */
    @Override
    public void clean() {
        super.clean();

        // destroy child
        if (childComponent != null) {
            // The base clean runs first. Nulling the child makes a repeated clean skip this step.
            childComponent.clean();
            childComponent = null;
        }
    }

    /**
     * @return full height by default
     */
    @Override
    protected String getDefaultHeight() {
        // Presenters fill their container's height, the same 100% that openView gives details
        // without a height.
        return "100%";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
