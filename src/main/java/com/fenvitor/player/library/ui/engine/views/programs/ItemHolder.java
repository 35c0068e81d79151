/*
 * Base holder for list rows that carry an ExpandableItem. Binding adapts the row to the "image on
 * top" layout mode and, for a premium channel the user has not bought, shows the premium overlay
 * and listens on the action bus for a purchase. Subclasses supply the small overlay icon through
 * getBottomLeftIcon. The bus subscription stays in a field until clean drops it along with the
 * overlay, so clean has to run before the holder is bound again.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Channel;

import rx.Subscription;

abstract class ItemHolder extends RecyclerView.ViewHolder {

    private ProgramChannelViewParams programChannelViewParams;

    private LinearLayout row;
    private View premiumView, imgLayout;
    /**
     * Set only while a premium-locked item is bound; null otherwise.
     */
    private Subscription actionSubscription;
    ImageView imgLeft;

    ItemHolder(ProgramChannelViewParams rootItem, View v) {
        super(v);
        this.programChannelViewParams = rootItem;
        row = (LinearLayout) v.findViewById(R.id.row);

        imgLayout = v.findViewById(R.id.image_container);
        imgLeft = (ImageView) v.findViewById(R.id.image_left);

        //premium
        premiumView = v.findViewById(R.id.premium_view);
    }

    /**
     * Undoes what a previous bind left behind; unsubscribing here matters because each premium
     * bind overwrites this field with a new subscription.
     */
    void clean() {
        premiumView.setVisibility(View.GONE);
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
    }

    void bind(ExpandableItem expandableItem) {
        setupImagePosition(getBottomLeftIcon());
        checkForPremium(expandableItem.getChannel());
    }

    /**
     * Only in top mode does this switch the row to vertical and size the image container to full
     * width and the fixed top-image height; in the default mode nothing is changed.
     */
    private void setupImagePosition(View smallIcon) {
        // if we have the "image on top" mode then make adjustments
        if (programChannelViewParams.isImagePositionTop()) {
            row.setOrientation(LinearLayout.VERTICAL);

            imgLayout.requestLayout();
            imgLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            imgLayout.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.an_channel_image_height);

            // also update small overlay image
            smallIcon.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.an_channel_small_image_size);
            smallIcon.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.an_channel_small_image_size);
        }
    }


    TextView createStreamInfoView(boolean ready, String locality) {
        TextView tview = new TextView(itemView.getContext());
        // ready selects the highlighted style and red text; the color is set after the appearance
        // so it overrides the style's own color.
        tview.setTextAppearance(itemView.getContext(),
                ready?R.style.an_stream_info_highlight:R.style.an_stream_info);
        tview.setText(locality);
        tview.setTextColor(ready?Color.RED:programChannelViewParams.getChannelCardTextColor());
        return tview;
    }

    private void checkForPremium(Channel c) {
        if (channelIsPremiumAndUserNotSubscribed(c)) {
            onPremiumNotPurchased();
            subscribeToPremiumPurchase();
        }
    }

    boolean channelIsPremiumAndUserNotSubscribed(Channel c) {
        return c.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser();
    }

    /**
     * Hides the overlay when an action equal to "purchase_premium", ignoring case, arrives; an
     * error is only printed and ends the subscription.
     */
    private void subscribeToPremiumPurchase() {
        actionSubscription = GeneralActionBus.getInstance().observe()
                .subscribe(action -> {
                    if (action.equalsIgnoreCase("purchase_premium")) {
                        onPremiumPurchase();
                    }
                }, error -> {
                    error.printStackTrace();
                });
    }

    void onPremiumPurchase() {
        premiumView.setVisibility(View.GONE);
    }

    void onPremiumNotPurchased() {
        premiumView.setVisibility(View.VISIBLE);
    }

    abstract View getBottomLeftIcon();
}
