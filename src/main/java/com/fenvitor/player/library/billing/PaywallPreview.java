/*
 * A paywall teaser card is built as a UI component with a header and subheader in a configurable
 * text colour. A tap only posts SHOW_PAYWALL to the action bus, leaving it to whoever observes
 * that action to open the paywall. generateView also subscribes to the bus so that a
 * PURCHASE_PREMIUM action hides the component's holder view. The subscription is shared with
 * clean, which releases it.
 */
package com.fenvitor.player.library.billing;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Paywall teaser (type paywall_preview), built only for users without the premium subscription.
 * A tap opens the paywall; the card hides itself once premium is purchased.
 */
public class PaywallPreview extends UIComponent {

    /**
     * Returned by getTYPENAME.
     */
    public static final String TYPENAME = "paywall_preview";

    /**
     * Opened in generateView and released in clean.
     */
    private Subscription actionSubscription;

    public PaywallPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double);
        // Uses the "text_color" UI attribute when set, otherwise the preview header colour
        // resource.
        int textColor = getColorUIAttribute("text_color", getColor(R.color.an_preview_header_text_color));

        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding);

        TextView header = new TextView(getContext());
        header.setTextSize(18);
        header.setTextColor(textColor);
        header.setText(StringsManager.getInstance().getString(R.string.an_paywall_header));
        TextView subheader = new TextView(getContext());
        subheader.setTextColor(textColor);
        subheader.setText(StringsManager.getInstance().getString(R.string.an_paywall_subheader));
        card.addView(header);
        card.addView(subheader);

        card.setOnClickListener(v -> GeneralActionBus.getInstance().post(GeneralActionBus.SHOW_PAYWALL));

        // Hides holderView rather than the card, so the whole component collapses. The null check
        // covers a purchase that arrives before the holder is set.
        actionSubscription = GeneralActionBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> {
                    if (GeneralActionBus.PURCHASE_PREMIUM.equals(action) && holderView != null) {
                        holderView.setVisibility(View.GONE);
                    }
                }, Throwable::printStackTrace);
        return card;
    }

    @Override
    public void clean() {
        // Unsubscribes before super.clean so no late action touches a cleaned component.
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
