/*
 * Builds a navigation header around one detail component and hosts that component's view below it.
 * The constructor inflates the layout and registers itself with the detail through setDetailView.
 * It then reads the detail's and group's UI attributes to choose the back icon, back behaviour,
 * colours, title or logo, overlay, and whether the header is hidden altogether. Back taps go to
 * the group when it implements DetailPresenter. clean() cleans the detail and drops the
 * references; afterwards only the null-checked getHideBanner and onViewOpened stay usable.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Wraps a detail component with a navigation header
 * (back button, title or logo, overlay and action items).
 */
public class DetailView {
    private static final String TAG = "DetailView";

    private ImageView logo;
    private ImageView overlay;
    private FrameLayout detailContainer;
    private LinearLayout actions;
    private TextView detailTitle;
    private ImageView backButton;

    private View headerBg;
    private View detailView;
    private UIComponent detail;
    private int navTextColor;
    /**
     * When true, back clears the whole detail stack instead of popping one level.
     */
    private boolean onBackGoHome;

    /**
     * Container component: it receives back actions when it implements DetailPresenter, and it
     * supplies the navigation colours, fallback logo and overlay.
     */
    private UIComponent group;

    public DetailView(UIComponent group, UIComponent detail) {
        this.group = group;
        this.detail = detail;

        detailView = detail.getLayoutInflater().inflate(R.layout.an_master_detail_detail_view, null, false);
        // Gives the detail a reference to this header.
        detail.setDetailView(this);

        onBackGoHome = detail.getUIAttributeBooleanValue("on_back_go_home", false);

        detailTitle = detailView.findViewById(R.id.title);
        logo = detailView.findViewById(R.id.logo);
        overlay = detailView.findViewById(R.id.overlay);

        backButton = detailView.findViewById(R.id.burger_menu);

        if (detail.getUIAttributeBooleanValue("show_close_for_back", false)) {
            backButton.setImageResource(R.drawable.ic_close_white_24dp);
        } else {
            backButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        }

        // Checked after the close-or-arrow choice, so the menu icon overrides both.
        final boolean showMenuForBack = detail.getUIAttributeBooleanValue("show_menu_for_back", false);
        if (showMenuForBack) {
            backButton.setImageResource(R.drawable.ic_menu_white_24dp);
        }

        headerBg = detailView.findViewById(R.id.header_bg);
        actions = detailView.findViewById(R.id.actions);
        detailContainer = detailView.findViewById(R.id.detail);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (group instanceof DetailPresenter) {
                    // Priority is menu, then go home, then one level back; if the group is not a
                    // DetailPresenter the tap does nothing.
                    if (showMenuForBack) {
                        ((DetailPresenter) DetailView.this.group).openDrawer();
                    } else if (onBackGoHome) {
                        ((DetailPresenter) DetailView.this.group).clearDetailStack();
                    } else {
                        ((DetailPresenter) DetailView.this.group).popDetailStack();
                    }
                }
            }
        });

        // Defaults are black text on a white header when the group sets no colour.
        navTextColor = group.getColorUIAttribute("navigation_text_color", Color.BLACK);
        int navBackgroundColor = group.getColorUIAttribute("navigation_background", Color.WHITE);

        backButton.setColorFilter(navTextColor, PorterDuff.Mode.SRC_ATOP);
        detailTitle.setTextColor(navTextColor);
        headerBg.setBackgroundColor(navBackgroundColor);

        // The detail may supply its own action view, tinted with the navigation text colour; null
        // adds nothing.
        View actionView = detail.getActionView(navTextColor);
        if (actionView != null) {
            actions.addView(actionView);
        }

        detailTitle.setText(detail.getTitle());
        detailContainer.addView(detail.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The detail's logo wins, with the group's as fallback; a logo replaces the title text.
        String navLogo = detail.getUIAttributeStringValue("navigation_logo", group.getUIAttributeStringValue("navigation_logo", null));
        if (navLogo != null) {
            logo.setVisibility(View.VISIBLE);
            detailTitle.setVisibility(View.GONE);
            GlideManager
                    .getGlide(group.getContext(), navLogo)
                    .into(logo);
        } else {
            logo.setVisibility(View.GONE);
            detailTitle.setVisibility(View.VISIBLE);
        }

        // The overlay is read only from the group, never from the detail.
        String navOverlay = group.getUIAttributeStringValue("navigation_overlay", null);
        if (navOverlay != null) {
            overlay.setVisibility(View.VISIBLE);
            GlideManager
                    .getGlide(group.getContext(), navOverlay)
                    .into(overlay);
        } else {
            overlay.setVisibility(View.GONE);
        }

        // Runs last so it overrides every visibility chosen above and leaves only the detail
        // content.
        if (detail.getUIAttributeBooleanValue("replace_root", false)) {
            overlay.setVisibility(View.GONE);
            headerBg.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            actions.setVisibility(View.GONE);
            detailTitle.setVisibility(View.GONE);
        }
    }


    public boolean getHideBanner() {
        // Null-checked, so it returns false after clean.
        return detail != null ? detail.getHideBanner() : false;
    }

    public boolean getHidePlayer() {
        // Reads detail without a null check, so it must be called before clean.
        return detail.getHidePlayer();
    }

    public View getView() {
        return detailView;
    }

    public void clean() {
        if (detail != null) {
            detail.clean();
            detail = null;
        }
        group = null;
        detailView = null;
    }

    public boolean onBackPressed() {
        // Delegates back handling to the detail, which must not have been cleaned yet.
        return detail.onBackPressed();
    }

    public void setTitle(String title) {
        Log.d(TAG, "setTitle=" + title);
        detailTitle.setText(title);
    }

    public void setActionItems(List<ActionItem> items) {
        // Replaces all current actions, including any action view the constructor added.
        actions.removeAllViews();
        for (ActionItem item : items) {
            ImageView imageView = new ImageView(detailView.getContext());
            // Each icon is a square as wide and tall as the action bar height.
            actions.addView(imageView,
                    detailView.getContext().getResources().getDimensionPixelSize(R.dimen.an_master_detail_action_bar_height),
                    detailView.getContext().getResources().getDimensionPixelSize(R.dimen.an_master_detail_action_bar_height));

            GlideManager
                    .getGlide(imageView.getContext(), item.imageUrl)
                    .apply(new RequestOptions()
                            .fitCenter())
                    .into(imageView);

            // Tinted with the same colour as the back button and title, so the icons match the
            // header.
            imageView.setColorFilter(navTextColor, PorterDuff.Mode.SRC_ATOP);

            imageView.setOnClickListener(item.clickListener);
        }
    }

    public void onViewOpened() {
        if (detail != null) {
            detail.onViewOpened();
        }
    }

    public UIComponent getDetail() {
        return detail;
    }

    /**
     * An action icon's image URL and its click handler.
     */
    public static class ActionItem {
        String imageUrl;
        View.OnClickListener clickListener;

        public ActionItem(String imageUrl, View.OnClickListener listener) {
            this.imageUrl = imageUrl;
            this.clickListener = listener;
        }
    }
}
