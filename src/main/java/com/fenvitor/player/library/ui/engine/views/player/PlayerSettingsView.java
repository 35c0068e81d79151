/*
 * Builds the player's settings screen, with rows for stream quality, language, autoplay and
 * notifications inflated from one layout. generateView wires each row by reading current values
 * from singleton managers, and taps open dialogs or write preferences. The notification row is
 * filled only when NotificationManager emits a list of per-station statuses. setNotificationsLogic
 * then shows a single switch, a browse arrow, or hides the row, and topicsSettingsItemClicked
 * flips the topic subscription and shows the result on the switch. clean drops the status
 * subscription before the base cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.github.ybq.android.spinkit.SpinKitView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * UIComponent for settings in player
 */
public class PlayerSettingsView extends UIComponent {
    /**
     * Type key this component reports through getTYPENAME.
     */
    public static final String TYPENAME = "settings_player";

    private TextView quality;

    private TextView language;
    private TextView languageHeader;

    private TextView notificationsHeader;
    private View notificationsArrow;
    private SwitchButton notificationsSwitch;
    private SpinKitView notificationsLoading;
    private View notificationsView;
    /**
     * Kept so clean can unsubscribe from the notifications status stream; it is assigned in
     * generateView.
     */
    private Subscription subscriptionStatusNotification;

    private TextView autoPlayHeader;
    private SwitchButton autoPlaySwitch;

    private TextView qualityHeader;
    /**
     * Latest list delivered by the notifications status stream, replaced on every emission.
     */
    private List<NotificationByStation> notificationByStations;
    /**
     * The activity's default shared preferences, where the autoplay choice is stored under
     * "key_autoplay".
     */
    private SharedPreferences preferences;

    public PlayerSettingsView(final AppCompatActivity activity, final UIComponent parent, final FragmentManager fragmentManager, final UIObject params, final UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_settings_player, null);

        qualityHeader = (TextView) view.findViewById(R.id.quality_header);
        qualityHeader.setText(StringsManager.getInstance().getString(R.string.an_stream_quality));

        quality = (TextView) view.findViewById(R.id.quality);
        quality.setText(getQualityName(ChannelsManager.getInstance().getQuality()));
        view.findViewById(R.id.quality_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QualityDialog qualityDialog = new QualityDialog();
                // The listener re-reads the quality from ChannelsManager instead of receiving a
                // value, so the label shows whatever the dialog stored.
                qualityDialog.setListener(new QualityDialog.QualitySelectedListener() {
                    @Override
                    public void onQualitySelected() {
                        quality.setText(getQualityName(ChannelsManager.getInstance().getQuality()));
                    }
                });
                qualityDialog.show(getFragmentManager(), "dialog");
            }
        });

        //LANGUAGE SETTINGS
        showLanguageRow(view);

        //AUTOPLAY SETTINGS
        showAutoPlayRow(view);

        //NOTIFICATIONS SETTINGS
        notificationsView = view.findViewById(R.id.notifications_row);
        notificationsHeader = (TextView) view.findViewById(R.id.notifications_header);
        notificationsSwitch = (SwitchButton) view.findViewById(R.id.notifications_switch);
        notificationsArrow = view.findViewById(R.id.notification_browse_icon);
        notificationsLoading = (SpinKitView) view.findViewById(R.id.notification_loading);

        notificationsHeader.setText(StringsManager.getInstance().getString(R.string.an_notifications));

        // Each emission re-runs setNotificationsLogic with the new list, and the loading spinner
        // is hidden only once a list arrives.
        subscriptionStatusNotification = NotificationManager.getInstance().subscribeToNotificationsStatus(new Action1<List<NotificationByStation>>() {
            @Override
            public void call(final List<NotificationByStation> notificationByStations) {
                setNotificationsLogic(notificationByStations);
                notificationsLoading.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * An empty list hides the whole row and returns before any click listener is attached. More
     * than one station shows the arrow and hides the switch. Exactly one station shows the switch,
     * checked from that entry's enabled flag. For example, a list of 3 shows the arrow, and a row
     * tap opens "settings_notifications".
     */
    private void setNotificationsLogic(final List<NotificationByStation> notificationByStations) {
        this.notificationByStations = notificationByStations;
        if (notificationByStations.size() == 0) {
            notificationsView.setVisibility(View.GONE);
            return;
        } else if (notificationByStations.size() > 1) {
            notificationsArrow.setVisibility(View.VISIBLE);
            notificationsSwitch.setVisibility(View.GONE);

        } else {
            notificationsSwitch.setVisibility(View.VISIBLE);
            notificationsArrow.setVisibility(View.GONE);
            notificationsSwitch.setChecked(notificationByStations.get(0).getEnabled());
        }


        final PlayerSettingsView settingsView = this;
        // The switch always acts on the first station, because it is visible only in the
        // single-station case.
        settingsView.notificationsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsView.topicsSettingsItemClicked(notificationByStations.get(0).getStationId());
            }
        });
        // A row tap dispatches on the size of the list captured at this emission: several stations
        // open the notifications view, and one station toggles its topic directly.
        notificationsView.setOnClickListener(v -> {
            if (notificationByStations.size() > 1) {
                settingsView.openView(new UIObject("settings_notifications", settingsView));
            } else {
                settingsView.topicsSettingsItemClicked(notificationByStations.get(0).getStationId());
            }
        });
    }

    @Override
    public void clean() {

        // The null check lets clean run before generateView or a second time, because the field is
        // cleared after unsubscribing.
        if (subscriptionStatusNotification != null) {
            subscriptionStatusNotification.unsubscribe();
            subscriptionStatusNotification = null;
        }

        super.clean();
    }


    /**
     * The current value of the station's topic subject decides the direction: true unsubscribes
     * and false subscribes. In both cases the Boolean returned by TopicsManager sets the switch,
     * so the switch reflects the reported outcome rather than the tap.
     */
    final void topicsSettingsItemClicked(final String stationId) {
        if (TopicsManager.getInstance().getTopicSubject(stationId).getValue()) {
            // already subscribed so unsubsribe

            TopicsManager.getInstance().unsubscribe(stationId, new Action1<Boolean>() {

                @Override
                public void call(Boolean aBoolean) {
                    notificationsSwitch.setChecked(aBoolean);
                }
            });

        } else {
            TopicsManager.getInstance().subscribe(stationId, new Action1<Boolean>() {

                @Override
                public void call(Boolean aBoolean) {
                    notificationsSwitch.setChecked(aBoolean);
                }
            });
        }
    }


    /**
     * Maps the three Quality values to localized labels, and any other value falls through to
     * null.
     */
    private String getQualityName(final ChannelsManager.Quality quality) {
        switch (quality) {
            case High:
                return StringsManager.getInstance().getString(R.string.an_high);
            case Med:
                return StringsManager.getInstance().getString(R.string.an_medium);
            case Low:
                return StringsManager.getInstance().getString(R.string.an_low);
        }

        return null;
    }

    private void showLanguageRow(final View view) {
        View languageRow = view.findViewById(R.id.language_row);

        // When this resource flag is true the row is hidden, and languageHeader and language are
        // never assigned.
        if (getContext().getResources().getBoolean(R.bool.hide_language_settings)) {
            languageRow.setVisibility(View.GONE);
        } else {
            languageRow.setVisibility(View.VISIBLE);
            languageHeader = (TextView) view.findViewById(R.id.language_header);
            languageHeader.setText(StringsManager.getInstance().getString(R.string.an_language));

            language = (TextView) view.findViewById(R.id.language);
            language.setText(LocalizationManager.getInstance().getLocalization().getName());

            final PlayerSettingsView settingsView = this;

            // The dialog is opened without a listener, so this row's label is not refreshed from
            // here after a change.
            languageRow.setOnClickListener(v -> new LanguageDialog().show(settingsView.getFragmentManager(), "dialog"));
        }
    }

    private void showAutoPlayRow(final View view) {
        View autoplayRow = view.findViewById(R.id.autoplay_row);

        if (getContext().getResources().getBoolean(R.bool.hide_auto_play_settings)) {
            autoplayRow.setVisibility(View.GONE);
        } else {
            autoplayRow.setVisibility(View.VISIBLE);
            autoPlayHeader = (TextView) view.findViewById(R.id.autoplay_header);
            autoPlaySwitch = (SwitchButton) view.findViewById(R.id.autoplay_switch);
            autoPlayHeader.setText(StringsManager.getInstance().getString(R.string.an_autoplay));

            final PlayerSettingsView settingsView = this;
            // The listener is registered before the setChecked call below, so setting the initial
            // state can also trigger this write and the analytics event.
            autoPlaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                settingsView.preferences.edit().putBoolean("key_autoplay", isChecked).apply();
                AnalyticsManager.getInstance().trackAutoPlaySetting(isChecked);
            });
            // The initial state is the stored preference, or the application's autoplay default
            // when the key has never been written.
            autoPlaySwitch.setChecked(preferences.getBoolean("key_autoplay", ApplicationManager.getInstance().getApplication().getAutoplay()));
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
