/*
 * Builds the application settings screen as a RecyclerView list of about, licenses, Nielsen,
 * privacy, terms and version rows, where each optional row depends on a boolean resource or on
 * Nielsen being active. Row clicks and long clicks arrive through two singleton event buses,
 * filtered to ApplicationSettingsItem and delivered on the main thread, and go to
 * settingsItemClicked and settingsItemLongClicked. A click opens the Nielsen opt-out view or a web
 * view for the row's URL, tracks analytics for the about and licenses rows, and counts quick taps
 * on the version row to post an admin activation on AdminBus. The subscriptions opened in
 * generateView are held until clean releases them.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * the settings visual component
 */
public class ApplicationSettingsView extends UIComponent {

    public static final String TYPENAME = "settings_application";
    /**
     * Fallback that appVersion returns when the package info lookup fails.
     */
    private static final String UNKNOWN = "unknown";
    /**
     * Query prefix placed between a configured base URL and the app id, shared by the privacy and
     * terms rows.
     */
    private static final String PRIVACY_URL_PARAM = "?appId=";

    /**
     * Row ids that settingsItemClicked checks to decide which analytics screen view to track.
     */
    private static final String ID_ABOUT = "about";
    private static final String ID_LICENSES ="licenses";

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private SettingsItemAdapter settingsItemAdapter;
    /**
     * Click and long-click bus subscriptions, created in generateView and released in clean.
     */
    private Subscription subscription;
    private Subscription longCLickSubscription;

    /**
     * Largest gap between two taps on the version row that still counts as one run; a longer gap
     * restarts the count at 1.
     */
    long adminDelay = 1000; // ms interval when a second tap is picked
    /**
     * Time of the previous version-row tap; starting at 0 makes the first tap always begin a new
     * run.
     */
    long lastTap = 0;
    /**
     * Taps in the current quick run; once it is more than 4, the admin activation is posted.
     */
    long tapCount = 0;

    public ApplicationSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject o, UIObject po) {
        super(context, parent, fm, o, po);
    }

    /**
     * Inflates the list layout, fills it from buildAppSettings and subscribes to both buses; the
     * handlers touch views and show a Toast, so they are observed on the main thread.
     */
    protected View generateView() {
        // Inflate a view
        View v = getLayoutInflater().inflate(R.layout.an_settings_app, null);
        recyclerView = (RecyclerView)v.findViewById(R.id.settings_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.isAutoMeasureEnabled();
        recyclerView.setLayoutManager(linearLayoutManager);

        settingsItemAdapter = new SettingsItemAdapter(buildAppSettings());
        recyclerView.setAdapter(settingsItemAdapter);

        // Only ApplicationSettingsItem events reach this view; an error is printed and, as with
        // any Rx error, ends the subscription.
        subscription =  SettingsEventBus.getInstance().observeEvents(ApplicationSettingsItem.class).observeOn(AndroidSchedulers.mainThread()).subscribe( new Action1<SettingsItem>() {
            @Override
            public void call(SettingsItem settingsItem) {
                settingsItemClicked(settingsItem);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Same filtering and threading as the click subscription, applied to long clicks that
        // SettingsItemAdapter posts on the long-click bus.
        longCLickSubscription =  SettingsLongClickEventBus.getInstance().observeEvents(ApplicationSettingsItem.class).observeOn(AndroidSchedulers.mainThread()).subscribe( new Action1<SettingsItem>() {
            @Override
            public void call(SettingsItem settingsItem) {
                settingsItemLongClicked(settingsItem);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        return v;
    }

    /**
     * build the settings list
     *
     * WARNING
     * An item with secondaryText =  appVersion() will trigger activation of the admin mode
     *
     * @return the settings items
     */
    private List<SettingsItem> buildAppSettings() {
        // Rows appear in the order they are added; the version row is always added last and cannot
        // be hidden.
        List<SettingsItem> settingsItems = new ArrayList<>();
        // When a hide_* boolean resource is true, its row is left out of the list.
        if(!getContext().getResources().getBoolean(R.bool.hide_about_settings)){
            SettingsItem item = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_about));
            item.setImageRes(R.drawable.an_ic_settings_about);
            item.setUrlString(StringsManager.getInstance().getString(R.string.an_about_url));
            item.setId(ID_ABOUT);
            settingsItems.add(item);
        }

        if(!getContext().getResources().getBoolean(R.bool.hide_licenses_settings)){
            SettingsItem item = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_licenses));
            item.setImageRes(R.drawable.an_ic_settigns_licence);
            item.setUrlString(StringsManager.getInstance().getString(R.string.an_licenses_url));
            item.setId(ID_LICENSES);
            settingsItems.add(item);
        }

        // The Nielsen row carries no URL; settingsItemClicked recognises it by type and opens
        // NielsenOptOutView instead.
        if(NielsenManager.getInstance().isActive()){
            settingsItems.add( new NielsenSettingsItem());
        }

        if(!getContext().getResources().getBoolean(R.bool.hide_privacy_policy_settings)){
            SettingsItem item = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_privacy_policy));
            item.setImageRes(R.drawable.an_ic_settings_privacy);

            // The URL is the configured base, then the query prefix, then the app id; for example,
            // base B and app id 42 give B?appId=42.
            item.setUrlString(StringsManager.getInstance().getString(R.string.an_cfg_policy_privacy_url) + PRIVACY_URL_PARAM + ApplicationManager.getInstance().getAppId());

            settingsItems.add(item);
        }

        if(!getContext().getResources().getBoolean(R.bool.hide_term_and_conditions_settings)){
            SettingsItem item = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_terms_and_conditions));
            item.setImageRes(R.drawable.an_ic_settings_terms);

            // The terms row uses the same appId query parameter as the privacy row.
            item.setUrlString(StringsManager.getInstance().getString(R.string.an_cfg_terms_and_conditions_url) + PRIVACY_URL_PARAM + ApplicationManager.getInstance().getAppId());

            settingsItems.add(item);
        }

        SettingsItem version = new ApplicationSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_version));
        version.setImageRes(R.drawable.an_ic_settings_version);
        // settingsItemClicked compares this secondary text with appVersion() to recognise taps on
        // this row, and any non-null secondary text also makes a long click show VersionDialog.
        version.setSecondaryText(appVersion());
        // No arrow is shown because this row has no URL and opens nothing when clicked.
        version.setHideArrow(true);
        settingsItems.add(version);


        return settingsItems;
    }

    @Override
    public void clean() {
        super.clean();
        // Unsubscribing stops the singleton buses from calling into this view after it is cleaned;
        // nulling the fields makes a second clean do nothing.
        if(subscription!=null){
            subscription.unsubscribe();
            subscription = null;
        }
        if(longCLickSubscription !=null){
            longCLickSubscription.unsubscribe();
            longCLickSubscription = null;
        }
    }

    private void settingsItemClicked(SettingsItem item) {
        Log.d(TAG, "item clicked" + item.getPrimaryText());

        // The Nielsen row is matched by type before the URL check because it has no URL; rows with
        // a null URL, such as the version row, open nothing.
        if (item instanceof NielsenSettingsItem){
            openView(NielsenOptOutView.createUIObject(this));
        } else {
            String url = item.getUrlString();
            if(url != null) {
                openView(WebView.createUIObject(this, url));
            }
        }

        // Tracking About and licenses events
        if(ID_ABOUT.equals(item.getId())){
            AnalyticsManager.getInstance().trackAboutScreenView();
        }
        if(ID_LICENSES.equals(item.getId())){
            AnalyticsManager.getInstance().trackLicensesScreenView();
        }
        // Activate the admin mode after repeated quick taps on the version item
        // WARNING: this depends on the item having "appVersion()" second text
        if (item.getSecondaryText() != null && item.getSecondaryText().equals(appVersion())) {
            // With adminDelay 1000, taps at 0, 400, 900, 1500 and 2100 ms are each within 1000 ms
            // of the one before, giving counts 1 to 5, and the fifth tap posts ACTIVATE_ADMIN; any
            // pause longer than 1000 ms resets the count to 1.
            if ((System.currentTimeMillis() - lastTap) > adminDelay) {
                tapCount = 1;
            } else tapCount++;
            // Each further quick tap after the fifth keeps the count above 4, so it shows the
            // Toast and posts the event again.
            if (tapCount > 4)  {
                Toast.makeText(getContext(), "Admin mode activated", Toast.LENGTH_SHORT).show();
                AdminBus.getInstance().post(AdminBus.Action.ACTIVATE_ADMIN);
            }
            // The time is recorded after the check, so each gap is measured from the previous tap
            // and not from this one.
            lastTap = System.currentTimeMillis();
        }
    }

    /**
     * shows the version dialog for items that have a secondary text
     * @param item the long clicked item
     */
    private void settingsItemLongClicked(SettingsItem item) {
        Log.d(TAG, "item long clicked" + item.getPrimaryText());

        // Any row with non-null secondary text opens the dialog; in buildAppSettings, only the
        // version row sets it.
        if (item.getSecondaryText() != null) {
            new VersionDialog().show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Reads versionName from the package manager for this app's own package, and returns "unknown"
     * if the lookup throws NameNotFoundException.
     */
    private String appVersion() {
        String versionName = UNKNOWN;
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "could not retrieve version number", e);
        }
        return versionName;
    }

    private void  activateAdminMode() { }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
