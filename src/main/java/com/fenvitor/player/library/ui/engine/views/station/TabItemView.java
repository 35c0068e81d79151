/*
 * Tab bar item that shows a title and a URL-loaded icon, both tinted with the idle tab color, and
 * blends toward the active color as the indicator reports an offset.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.hold1.pagertabsindicator.TabView;

/**
 * Tab Item View
 */
public class TabItemView extends TabView {
    private final TextView tabTitle;
    private final ImageView tabIcon;
    private int tabColor, activeColor;
    private String imageUrl;

    public TabItemView(Context context, String title, String imageUrl, int tabColor, int activeTabColor) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.an_tab_item, this);

        tabTitle = findViewById(R.id.tab_name);
        tabIcon = findViewById(R.id.tab_icon);

        tabTitle.setText(title);
        // Kept so onOffset can load the active variant.
        this.imageUrl = imageUrl;

        // setup image
        GlideManager.getGlide(context, imageUrl)
                .into(tabIcon);

        this.tabColor = tabColor;
        activeColor = activeTabColor;
        tabIcon.setColorFilter(tabColor, PorterDuff.Mode.SRC_ATOP);
        tabTitle.setTextColor(tabColor);
    }

    @Override
    public void onOffset(float v) {
        // mixTwoColors blends the active and idle colors by the offset v, for both the icon tint
        // and the title.
        tabIcon.setColorFilter(Util.mixTwoColors(activeColor, tabColor, v), PorterDuff.Mode.SRC_ATOP);
        tabTitle.setTextColor(Util.mixTwoColors(activeColor, tabColor, v));

        String url = imageUrl;

        // Any nonzero offset, even a partial one, loads the icon from the URL with _active
        // appended to its end. The image is requested again on each offset call.
        if (v != 0) {
            url += "_active";
        }

        GlideManager.getGlide(tabIcon.getContext(), url)
                .into(tabIcon);
    }
}
