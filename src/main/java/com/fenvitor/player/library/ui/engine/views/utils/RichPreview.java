/*
 * Builds a banner entirely in generateView from UI attributes: a background image, an optional
 * icon, a title, a subtitle and a button. Each piece is positioned by RelativeLayout rules added
 * to the params it already has from the layout. Empty texts are hidden, each alignment attribute
 * chooses between two rule sets, and images load through GlideManager. Tapping anywhere on the
 * banner calls openTarget.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;

public class RichPreview extends UIComponent {

    public static final String TYPENAME = "rich_preview";

    /**
     * Alignment values are compared with the align attributes; any other value takes the else
     * branch, so "middle" for title_vertical_align acts as bottom.
     */
    public static final String VERTICAL_ALIGN_BOTTOM = "bottom";
    public static final String VERTICAL_ALIGN_TOP = "top";

    public static final String HORIZONTAL_ALIGN_LEFT = "left";
    public static final String HORIZONTAL_ALIGN_RIGHT = "right";

    public RichPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject source, UIObject styleSource) {
        super(context, parent, fragmentManager, source, styleSource);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_rich_preview, null);
        android.widget.TextView title = (android.widget.TextView) view.findViewById(R.id.rich_preview_title);
        String titleText = getUIAttributeStringValue("title_text");

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();

        // Sizes are read as pixels with dp-converted defaults (20dp for the title) and applied in
        // px by formatText; title color defaults to white.
        formatText(title, titleText, getUIAttributePixelValue("title_text_size", Util.convertDpToPixel(20)), getColorUIAttribute("title_text_color", Color.WHITE));

        android.widget.TextView subtitle = (android.widget.TextView) view.findViewById(R.id.rich_preview_subtitle);

        String subtitleText = getUIAttributeStringValue("subtitle_text");

        RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) subtitle.getLayoutParams();

        formatText(subtitle, subtitleText, getUIAttributePixelValue("subtitle_text_size", Util.convertDpToPixel(14)), getColorUIAttribute("subtitle_text_color", Color.WHITE));

        // With top alignment the title is pinned to the parent top and the subtitle sits below it;
        // otherwise the subtitle is pinned to the bottom and the title is stacked above it.
        if (getUIAttributeStringValue("title_vertical_align", VERTICAL_ALIGN_TOP).equals(VERTICAL_ALIGN_TOP)) {
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            subtitleParams.addRule(RelativeLayout.BELOW, title.getId());
        } else {
            subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleParams.addRule(RelativeLayout.ABOVE, subtitle.getId());
        }

        // Title and subtitle always share one horizontal alignment; only "left" gives left
        // gravity.
        if (getUIAttributeStringValue("title_horizontal_align", HORIZONTAL_ALIGN_LEFT).equals(HORIZONTAL_ALIGN_LEFT)) {
            title.setGravity(Gravity.LEFT);
            subtitle.setGravity(Gravity.LEFT);
        } else {
            title.setGravity(Gravity.RIGHT);
            subtitle.setGravity(Gravity.RIGHT);
        }

        ImageView background = (ImageView) view.findViewById(R.id.rich_preview_background);

        // The background_image url is loaded through GlideManager into the background view.
        GlideManager.getGlide(getContext(), getUIAttributeStringValue("background_image")).into(background);

        ImageView icon = (ImageView) view.findViewById(R.id.rich_preview_icon);

        String iconHorizontalAlign = getUIAttributeStringValue("icon_horizontal_align", HORIZONTAL_ALIGN_LEFT);

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();

        // The icon sits at the chosen edge with a double-padding margin on that side, and the
        // title is placed on the icon's inner side.
        if (iconHorizontalAlign.equals(HORIZONTAL_ALIGN_LEFT)) {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            iconParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_double);
        } else {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleParams.addRule(RelativeLayout.LEFT_OF, icon.getId());
            iconParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_double);
        }

        String iconUrl = getUIAttributeStringValue("icon");
        // Without an icon url the icon is hidden and no image request is made.
        if (StringUtil.isStringEmpty(iconUrl)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            GlideManager.getGlide(getContext(), iconUrl).into(icon);
        }

        android.widget.TextView button = (android.widget.TextView) view.findViewById(R.id.rich_preview_button);

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();

        String buttonText = getUIAttributeStringValue("button_text");

        // Button text defaults to black at 14dp; the button stays on the right unless
        // button_horizontal_align is "left".
        formatText(button, buttonText, getUIAttributePixelValue("button_text_size", Util.convertDpToPixel(14)), getColorUIAttribute("button_text_color", Color.BLACK));

        String buttonAlign = getUIAttributeStringValue("button_horizontal_align", HORIZONTAL_ALIGN_RIGHT);

        if (buttonAlign.equals(HORIZONTAL_ALIGN_LEFT)) {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        int buttonBackgroundColor = getColorUIAttribute("button_background", Color.WHITE);
        // SRC_ATOP tints the existing background drawable with button_background (default white)
        // instead of replacing it, so the drawable's shape is kept.
        button.getBackground().setColorFilter(buttonBackgroundColor, PorterDuff.Mode.SRC_ATOP);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget();
            }
        });
        return view;
    }

    /**
     * Shows the view only for non-empty text; the size is taken as pixels because callers pass
     * pixel values.
     */
    private void formatText(android.widget.TextView textView, String text, int textSize, int textColor){
        if(StringUtil.isStringEmpty(text)){
            textView.setVisibility(View.GONE);
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        }
    }

    @Override
    protected String getDefaultHeight() {
        return "200";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
