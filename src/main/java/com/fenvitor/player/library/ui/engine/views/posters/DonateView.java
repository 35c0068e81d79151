/*
 * Builds a donation poster: a background image with adjustable opacity, a logo, a message, and one
 * of two button styles that open a donation URL in the system browser. The URL is the target_url
 * attribute, falling back to the station's donate URL, and no view is produced when both are
 * empty. The image height follows the screen width, and half a button height is always added to
 * the root beneath it. clean detaches the button click listeners and unsubscribes the subscription
 * if one is set.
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
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.StringUtil;

import rx.Subscription;

/**
 * Donate poster
 */

public class DonateView extends UIComponent implements PagerView.ExtraBottomView {

    /**
     * Type key this component reports through getTYPENAME.
     */
    public static final String TYPENAME = "donate";
    private static final String TYPE_BUTTON = "button";
    private static final String TYPE_BUTTON_BIG = "button_big";
    private ImageView logo;
    private TextView name;
    private TextView button;
    private ImageView poster;
    private Subscription subscription;
    private ConstraintLayout buttonBig;
    private ImageView buttonBigIcon;
    private TextView buttonBigTitle;
    private String ctlType;

    public DonateView(final AppCompatActivity parent,
                      final UIComponent parentUiComponent,
                      final FragmentManager fragmentManager,
                      final UIObject contentUIObject,
                      final UIObject customizationUIObject) {
        super(parent, parentUiComponent, fragmentManager, contentUIObject, customizationUIObject);
        // Defaults to the big button; a value matching neither constant leaves both buttons
        // hidden.
        ctlType = getUIAttributeStringValue("ctl_type", TYPE_BUTTON_BIG);
    }

    @Override
    protected View generateView() {
        // A poster needs somewhere to send the user, so it is skipped when neither URL source is
        // set.
        if (StringUtil.isStringEmpty(getStation().getDonateUrl()) && StringUtil.isStringEmpty(getUIAttributeStringValue("target_url"))) {
            return null;
        }

        final View result = getLayoutInflater().inflate(R.layout.an_donate_view, null);
        // Shared minimum width for both button styles, taken from the attribute or the default
        // poster button width dimension.
        final int buttonMinWith = getUIAttributePixelValue("button_width", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));

        //background - poster
        poster = (ImageView) result.findViewById(R.id.poster);
        if (!StringUtil.isStringEmpty(getUIAttributeStringValue("background_image_url"))) {
            GlideManager.getGlide(getContext(), getUIAttributeStringValue("background_image_url")).into(poster);
        }
        // Converts a 0–100 percentage to a 0–255 alpha, with integer rounding down: 100 gives 255,
        // and 50 gives 127.
        poster.setImageAlpha((getUIAttributeIntValue("background_opacity", 100) * 255) / 100);

        //logo
        logo = (ImageView) result.findViewById(R.id.logo);
        // A supplied icon is loaded as is; otherwise the layout's logo is tinted with the text
        // color.
        if (!StringUtil.isStringEmpty(getUIAttributeStringValue("icon_image_url"))) {
            GlideManager.getGlide(getContext(), getUIAttributeStringValue("icon_image_url")).into(logo);
        } else {
            logo.setColorFilter(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));
        }

        //message text
        name = (TextView) result.findViewById(R.id.name);
        // The message falls back to a localized default string when the attribute is absent.
        name.setText(getUIAttributeStringValue("message_text", StringsManager.getInstance().getString(R.string.an_support_the_station)));
        name.setTextColor(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));

        button = (TextView) result.findViewById(R.id.button);
        button.setVisibility(View.GONE);
        button.setMinWidth(buttonMinWith);
        button.setMinimumWidth(buttonMinWith);

        buttonBig = (ConstraintLayout) result.findViewById(R.id.button_big);
        buttonBig.setVisibility(View.GONE);
        buttonBig.setMinimumWidth(buttonMinWith);
        buttonBig.setMinWidth(buttonMinWith);


        // Only the style named by ctlType is made visible and given a click listener.
        if (ctlType.equals(TYPE_BUTTON)) {
            button.setVisibility(View.VISIBLE);
            button.setText(getUIAttributeStringValue("button_text", StringsManager.getInstance().getString(R.string.an_donate)));
            // button color
            Util.setPosterButtonColors(button,
                    getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                    getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            //launch donate browser
            button.setOnClickListener(v -> {
                // The URL is resolved when the button is clicked, so target_url takes precedence
                // over the station's donate URL at that moment.
                Actions.invokeSystemBrowser(DonateView.this.getContext(), getUIAttributeStringValue("target_url", DonateView.this.getStation().getDonateUrl()));
            });
        }

        // Same behavior as the small button, but the text goes into the big control's title view.
        if (ctlType.equals(TYPE_BUTTON_BIG)) {
            buttonBig.setVisibility(View.VISIBLE);
            buttonBigIcon = (ImageView) result.findViewById(R.id.big_ctl_icon);
            buttonBigTitle = (TextView) result.findViewById(R.id.big_ctl_title);
            buttonBigTitle.setText(getUIAttributeStringValue("button_text", StringsManager.getInstance().getString(R.string.an_donate)));
            // buttonBig color
            Util.setPosterButtonColors(buttonBig,
                    getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                    getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            //launch donate browser
            buttonBig.setOnClickListener(v -> {
                // The URL is resolved at click time, as for the small button.
                Actions.invokeSystemBrowser(DonateView.this.getContext(), getUIAttributeStringValue("target_url", DonateView.this.getStation().getDonateUrl()));
            });
        }

        //resize poster height based on screen width
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        final String sizeString = getUIAttributeStringValue("size", "big");
        // Only "medium" selects the 6/16 ratio; any other size, including "small", uses 9/16. On a
        // 1080-pixel-wide screen, medium gives 405 and big gives 607.
        final int posterHeight = ((sizeString.equals("medium") ? 6 : 9) * metrics.widthPixels / 16);
        Util.setLayoutParamsHeightPixel(poster, posterHeight);
        //add button footer height
        Util.setLayoutParamsHeightPixel(result, posterHeight + getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height) / 2);

        return result;
    }

    /**
     * Runs the base cleanup first, then releases listeners that capture this component.
     */
    @Override
    public void clean() {
        super.clean();

        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (button != null) {
            button.setOnClickListener(null);
            button = null;
        }
        if (buttonBig != null) {
            buttonBig.setOnClickListener(null);
        }
    }

    @Override
    public boolean needExtraBottom() {
        // True when the station has a donate URL or target_url is non-empty, which tells the pager
        // to reserve room for the button footer.
        return getStation().getDonateUrl() != null || !StringUtil.isStringEmpty(getUIAttributeStringValue("target_url"));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
