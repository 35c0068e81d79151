package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.PorterDuff;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.StationSelector;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsList;
import com.fenvitor.playerlibrary.model.Application;

import io.realm.RealmResults;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Icon whose image and click action depend on the "type" attribute. An unrecognised type gets no
 * image, and its clicks do nothing.
 */
public class IconView extends UIComponent {
    public static final String TYPENAME = "icon";

    public static final String TYPE_SETTINGS = "settings";
    public static final String TYPE_NOTIFICATIONS = "notifications";
    public static final String TYPE_STATION_SELECTOR = "station_selector";
    private static final String TYPE_LEFT_MENU = "left_menu";
    private static final String TYPE_FAVOURITE = "favorite";

    private Subscription subscription;

    private android.widget.ImageView image;
    private android.widget.TextView newCount;
    private String type;
    private int bubbleBackgroundColor;
    private int bubbleTextColor;

    public IconView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject stationUIObject) {
        super(context, parent, fragmentManager, uiObject, stationUIObject);
        // Colours for the unread-count bubble. UI attributes win over the resource defaults.
        this.bubbleBackgroundColor = getColorUIAttribute("bubble_background_color",getColor(R.color.an_bubble_background_color));
        this.bubbleTextColor = getColorUIAttribute("bubble_text_color",getColor(R.color.an_bubble_text_color));
    }


    @Override
    protected View generateView() {
        View layout = getLayoutInflater().inflate(R.layout.an_icon_view, null);

        image = (android.widget.ImageView) layout.findViewById(R.id.image);
        newCount = (android.widget.TextView) layout.findViewById(R.id.new_count);
        newCount.setVisibility(View.GONE);

        // A missing "type" means settings. The content description and tag come from it, for
        // example "icon_notifications".
        type = getUIAttributeStringValue("type", TYPE_SETTINGS);
        image.setContentDescription("icon_" + type);
        image.setTag(type);

        if (type.equals(TYPE_SETTINGS)) {
            image.setImageResource(R.drawable.p_u_settings);
        } else if (type.equals(TYPE_NOTIFICATIONS)) {
            image.setImageResource(R.drawable.p_u_notification);
            // The notifications icon starts hidden. Only the subscription callback reveals it,
            // once the station has at least one notification.
            image.setVisibility(View.GONE);
            newCount.setVisibility(View.GONE);

            // Kept so clean() can unsubscribe. The callback can fire again with updated results,
            // so every branch resets both views' visibility.
            subscription = NotificationManager.getInstance().subscribeToStationNotifications(getStationId(), new Action1<RealmResults<Notification>>() {
                @Override
                public void call(RealmResults<Notification> notifications) {
                    if (notifications != null && notifications.size() > 0) {
                        image.setVisibility(View.VISIBLE);
                        int count = 0;

                        // Only notifications that are neither seen nor read count. For example,
                        // three notifications with one seen and one read give a bubble of 1.
                        for (Notification notification : notifications)
                            if (!notification.isSeen() && !notification.isRead()) count++;

                        if (count > 0) {
                            newCount.setVisibility(View.VISIBLE);
                            newCount.setText(count + "");

                            newCount.setTextColor(bubbleTextColor);
                            // SRC_ATOP tints the bubble's background drawable while keeping its
                            // shape.
                            newCount.getBackground().setColorFilter(bubbleBackgroundColor, PorterDuff.Mode.SRC_ATOP);
                        } else newCount.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.GONE);
                        newCount.setVisibility(View.GONE);
                    }
                }
            });
        } else if (type.equals(TYPE_STATION_SELECTOR)) {
            // With zero or one station there is nothing to select, so no view is generated.
            if (ApplicationManager.getInstance().getApplication().getStations().size() <= 1) {
                return null;
            } else {
                // Only TOPMENU gets the expand arrow. A null or any other selector value gets the
                // menu icon.
                if (ApplicationManager.getInstance().getApplication().getStationSelector() != null && ApplicationManager.getInstance().getApplication().getStationSelector() == Application.StationSelectorEnum.TOPMENU) {
                    image.setImageResource(R.drawable.ic_expand_more_white_24dp);
                } else {
                    image.setImageResource(R.drawable.ic_menu_white_24dp);
                }
            }
        } else if (type.equals(TYPE_LEFT_MENU)) {
            image.setImageResource(R.drawable.ic_menu_white_24dp);
        } else if(type.equals(TYPE_FAVOURITE)) {
            if(isFavourite()) {
                image.setImageResource(R.drawable.an_favorite_active);
            } else {
                image.setImageResource(R.drawable.an_favorite_black);
            }
        }

        // text_color tints the image for every type, favourite states included.
        if (getUIAttribute("text_color") != null)
            image.setColorFilter(getUIAttribute("text_color").getColorValue());

        // view params
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Whether or not the inflated layout has params, both sides are forced to
        // an_icon_view_size.
        if (lp == null) {
            layout.setLayoutParams(new ViewGroup.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size), getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size)));
        } else {
            lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size);
            lp.height = getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a hidden notifications icon are ignored. isShown() is also false when
                // an ancestor is hidden.
                if (type.equals(TYPE_NOTIFICATIONS) && image.isShown()) {
                    AnalyticsManager.getInstance().trackAction(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.Action.notifications);
                    openView(NotificationsList.createUIObject(IconView.this, true));
                } else if (type.equals(TYPE_SETTINGS)) {
                    AnalyticsManager.getInstance().trackAction(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.Action.settings);
                    openView(SettingsList.createUIObject(IconView.this));
                } else if (type.equals(TYPE_STATION_SELECTOR)) {
                    // Works only when the hosting activity implements StationSelector. Otherwise
                    // the click does nothing.
                    if (getContext() instanceof StationSelector)
                        ((StationSelector) getContext()).showStationSelector();
                } else if (type.equals(TYPE_LEFT_MENU)) {
                    GeneralActionBus.getInstance().post("open_left_menu");
                } else if(type.equals(TYPE_FAVOURITE)) {
                    // The icon is flipped from the state before the toggle, then the stored state
                    // is changed.
                    if(isFavourite()) {
                        image.setImageResource(R.drawable.an_favorite_black);
                    } else {
                        image.setImageResource(R.drawable.an_favorite_active);
                    }
                    handleFavouriteStatus();
                }
            }

        });

        return layout;
    }

    @Override
    public void clean() {
        // clean subscriptions
        super.clean();
        // Nulled after unsubscribing so a second clean() does nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private boolean isFavourite() {
        return RealmStationManager.getInstance().isFavourite(getStationId());
    }

    private void handleFavouriteStatus() {
        RealmStationManager.getInstance().changeFavouriteStatus(getStationId());
    }

    @Override
    protected String getDefaultWidth() {
        return "48";
    }

    @Override
    protected String getDefaultHeight() {
        return "48";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
