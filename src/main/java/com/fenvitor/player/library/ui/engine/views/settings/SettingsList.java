/*
 * Builds the settings screen as a vertical RecyclerView list of section configs handed to
 * SettingsAdapter. The list starts with the player and application sections. Premium and reward
 * entries can be placed at the head, and an admin entry at the tail. The admin entry appears when
 * an ACTIVATE_ADMIN event arrives on AdminBus or when a private preference already records it.
 * Once added, the preference keeps it on every later build. clean() detaches the adapter and ends
 * the AdminBus subscription.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class SettingsList extends UIComponent {

    public static final String TYPENAME = "settings_list";
    /**
     * Package-visible label, not read anywhere in this class.
     */
    static final String DEBUG_SETTINGS = "DEBUG SETTINGS";
    /**
     * Used both as the SharedPreferences file name and as the boolean key inside it.
     */
    private static final String KEY_ADMIN_ACTIVATED = "key_admin_activated";
    private RecyclerView recyclerView;
    private SettingsAdapter settingsAdapter;
    private Subscription adminBusSubscription;
    private SharedPreferences preferences;
    /**
     * Backing list shared with settingsAdapter, so every mutation below must be followed by
     * notifyDataSetChanged.
     */
    private List<Config> settings;

    public SettingsList(AppCompatActivity parentActivity, UIComponent parent, FragmentManager fm,
            UIObject params, UIObject privateParams) {

        super(parentActivity, parent, fm, params, privateParams);

        // Opened in the constructor so the admin flag can be read as soon as generateView runs.
        preferences = parentActivity.getSharedPreferences(KEY_ADMIN_ACTIVATED,
                Context.MODE_PRIVATE);
    }

    @Override
    protected View generateView() {
        View res = getLayoutInflater().inflate(R.layout.an_settings_list, null);

        recyclerView = (RecyclerView) res.findViewById(R.id.list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(mLayoutManager);

        settings = new ArrayList<>();

        // Paired with types by index, so titles[i] labels the section of types[i].
        int[] titles = {
                R.string.an_player,
                R.string.an_application
        };

        String[] types = {
                "settings_player",
                "settings_application",
                "settings_admin"
        };

        // Bounded by titles.length, so the loop builds exactly two configs: player, then
        // application.
        for (int i = 0; i < titles.length; i++) {
            Config config = new Config(StringsManager.getInstance().getString(titles[i]),
                    new UIObject(types[i], null));
            settings.add(config);
        }

        settingsAdapter = new SettingsAdapter(settings, parent, fragmentManager);

        recyclerView.setAdapter(settingsAdapter);

        // Subscribes before the stored flag is checked below. The flag guard stops a live event
        // from adding a second admin entry once addAdminSection has set the flag.
        adminBusSubscription = AdminBus.getInstance().observe()
                .subscribe(action -> {
                    if (action == AdminBus.Action.ACTIVATE_ADMIN) {
                        if (!preferences.getBoolean(KEY_ADMIN_ACTIVATED, false)) {
                            addAdminSection();
                        }
                    }
                }, Throwable::printStackTrace);

        boolean adminActivated = preferences.getBoolean(KEY_ADMIN_ACTIVATED, false);

        // Restores an admin entry activated during an earlier run.
        if (adminActivated) {
            addAdminSection();
        }

        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.settings);

        ApplicationRestriction appRestriction = RestrictionsManager.getInstance()
                .getAppRestriction();
        // Adds the reward entry only when a restriction exists and is not limited to the store
        // build; a null restriction skips it.
        if (appRestriction != null && !appRestriction.getOnlyOnPlay()) {
            addRewardSection();
        }

        // Added after the reward entry and also at index 0, so with both present the order is
        // premium, reward, player, application, then admin if active.
        if (ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null) {
            addPremiumSection();
        }

        return res;
    }

    /**
     * Untitled config, placed first in the list.
     */
    private void addPremiumSection() {
        Config config = new Config(new UIObject("premium_admin", null));
        settings.add(0, config);
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * Untitled config inserted at the head; a later premium insert pushes it to second place.
     */
    private void addRewardSection() {
        Config config = new Config(new UIObject("restrict_settings", null));
        settings.add(0, config);
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * Appends at the tail and persists the flag asynchronously with apply(), so future builds
     * restore the entry without another event.
     */
    private void addAdminSection() {
        Config adminConfig = new Config(StringsManager.getInstance().getString(R.string.an_admin_admin),
                new UIObject("settings_admin", null));
        settings.add(adminConfig);
        settingsAdapter.notifyDataSetChanged();
        preferences.edit().putBoolean(KEY_ADMIN_ACTIVATED, true).apply();
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override public String getTYPENAME() {
        return TYPENAME;
    }

    @Override public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_settings);
    }

    @Override public void clean() {
        super.clean();

        // Detaches the adapter before dropping the references, so the RecyclerView no longer holds
        // the settings list.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
            settingsAdapter = null;
        }

        if (adminBusSubscription != null) {
            adminBusSubscription.unsubscribe();
        }
    }
}
