/*
 * Builds an image poster whose height is a fraction of the screen width, with an optional
 * call-to-action button and an optional click target. The constructor reads the image URL, button
 * text and control type once. generateView uses them to inflate the layout, size the root and the
 * image, show at most one of the two button styles and wire a click that opens the target view.
 * needExtraBottom reports whether a button exists, and generateView adds the same extra space to
 * the root height.
 */
package com.fenvitor.player.library.ui.engine.views.posters;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.utils.StringUtil;

/**
 * Custom poster
 */

public class ActionImageView extends UIComponent implements PagerView.ExtraBottomView {

    /**
     * Type key this component reports through getTYPENAME.
     */
    public static final String TYPENAME = "action_image";
    private static final String TYPE_BUTTON = "button";
    private static final String TYPE_BUTTON_BIG = "button_big";

    // Poster imageUrl
    private String backgroundImageUrl;
    /**
     * Null when the attribute is absent; an empty or null value means no button and no extra
     * bottom space.
     */
    private String buttonText;
    /**
     * Selects which button style is shown, defaulting to the big one; a value matching neither
     * constant shows no button.
     */
    private String ctlType;

    private ConstraintLayout buttonBig;
    private TextView buttonBigTitle;
    private TextView button;
    private ImageView image;

    /**
     * Reads attributes only; no views exist until generateView runs.
     */
    public ActionImageView(final AppCompatActivity parent,
                           final UIComponent parentUiComponent,
                           final FragmentManager fragmentManager,
                           final UIObject contentUIObject,
                           final UIObject customizationUIObject) {
        super(parent, parentUiComponent, fragmentManager, contentUIObject, customizationUIObject);
        this.backgroundImageUrl = getUIAttributeStringValue("background_image_url");
        this.buttonText = getUIAttributeStringValue("button_text", null);
        this.ctlType = getUIAttributeStringValue("ctl_type", TYPE_BUTTON_BIG);

    }

    @Override
    protected View generateView() {

        // Without a background image the poster produces no view.
        if (backgroundImageUrl == null) {
            return null;
        }

        final View result = getLayoutInflater().inflate(R.layout.an_action_image_view, null);
        // Both button styles share this minimum width, taken from the attribute or the default
        // poster button width dimension.
        final int buttonMinWith = getUIAttributePixelValue("button_width", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));
        int itemHeight = computeHeight();
        // The root gets the image height plus half the poster button height when a button text
        // exists. The image itself gets only itemHeight, so that half lies below the image.
        Util.setLayoutParamsHeightPixel(result, itemHeight + (needExtraBottom() ? getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height) / 2 : 0));

        //image
        image = (ImageView) result.findViewById(R.id.image);
        GlideManager.getGlide(getContext(), backgroundImageUrl).into(image);

        Util.setLayoutParamsHeightPixel(image, itemHeight);

        //button
        button = (TextView) result.findViewById(R.id.button);
        button.setMinimumWidth(buttonMinWith);
        button.setMinWidth(buttonMinWith);
        // Both styles start hidden so that only the one chosen by ctlType is shown.
        button.setVisibility(View.GONE);

        //button Big
        buttonBig = (ConstraintLayout) result.findViewById(R.id.button_big);
        buttonBig.setMinimumWidth(buttonMinWith);
        buttonBig.setMinWidth(buttonMinWith);
        buttonBigTitle = (TextView) result.findViewById(R.id.big_ctl_title);
        buttonBig.setVisibility(View.GONE);

        if (StringUtil.isStringEmpty(buttonText) == false) {
            if (ctlType.equals(TYPE_BUTTON)) {
                button.setVisibility(View.VISIBLE);
                button.setText(getUIAttributeStringValue("button_text", null));
                Util.setPosterButtonColors(button,
                        getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                        getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            }
            if (ctlType.equals(TYPE_BUTTON_BIG)) {
                buttonBigTitle.setText(buttonText);
                buttonBig.setVisibility(View.VISIBLE);
                Util.setPosterButtonColors(buttonBig,
                        getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                        getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            }
        }
        // The target attribute is expected to hold a UIObject describing the view to open.
        final UIObject target = (UIObject) getUIAttribute("target").getValue();
        //click listeners
        if (target == null || target.getAttribute("typename") == null) {
            // With no target, or a target lacking a typename, the poster is returned without a
            // click listener.
            return result;
        }

        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openView(target);
            }
        });


        return result;
    }

    @Override
    public boolean needExtraBottom() {
        return StringUtil.isStringEmpty(buttonText) == false;
    }

    /**
     * Height is widthPixels * ratio / 16, with ratio 1, 6 or 9 for small, medium and big, and
     * unknown sizes treated as big. On a 1080-pixel-wide screen: big 607, medium 405, small 67
     * (integer division).
     */
    private int computeHeight() {
        final String sizeString = getUIAttributeStringValue("size", "big");
        int ratio;
        switch (sizeString) {
            case "small":
                ratio = 1;
                break;
            case "medium":
                ratio = 6;
                break;
            case "big":
            default:
                ratio = 9;
                break;
        }
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return (metrics.widthPixels * ratio) / 16;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
