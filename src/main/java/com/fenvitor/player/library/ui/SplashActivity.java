/*
 * Shows a splash layout while the host activity initializes, then hands off to
 * SingleScreenActivity. After initialize, checkReferrer calls checkForUpdate, which either shows
 * NewVersionDialog when the store reports a higher version code or calls startPlayer. startPlayer
 * picks a station through a chain of fallbacks and lets a VIEW deep link override it. It then
 * passes the station, stream, news source and article ids as extras and finishes the splash. If
 * initialization fails, the content is swapped for a component view instead, and a new intent runs
 * startPlayer directly.
 */
package com.fenvitor.player.library.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Station;

import org.json.JSONObject;

/**
 * SplashActivity - shows a loading layout while the application is initialized.
 * Once initialization is done it checks for a newer version and then starts the UI through startPlayer.
 */
public class SplashActivity extends ReactActivity {
    /**
     * Set once the failure view is built; a non-null value makes initializationFailed skip
     * building it again.
     */
    private View failView;

    /**
     * Resolved by startPlayer and kept on the instance, so a later call through onNewIntent starts
     * from the values of the previous call.
     */
    private String stationId = null;
    private String streamId = null;

    private String newsSourceId = null;
    private String articleId = null;

    /**
     * When non-null, its station_id value outranks every other station source in startPlayer.
     */
    private JSONObject branchParams = null;

    @Override
    public void onCreate() {

        // Starts the application:load measurement when no Initializer instance exists yet, and
        // ends it otherwise.
        if (Initializer.getInstance() == null) {
            Profiler.getInstance().start("application:load");
        } else {
            Profiler.getInstance().end("application:load");
        }

        super.onCreate();


        //set loading layout
        setLoadingLayout();
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Placed after super.initialize() so the version check starts only once the superclass
        // setup has run.
        checkReferrer();
    }

    @Override
    protected void initializationFailed() {
        super.initializationFailed();
        // Guards against building and setting the failure view more than once.
        if (failView != null)
            return;
        // setContentView must run on the UI thread, so the failure component is built and attached
        // inside a posted Runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIComponent uiFailedWrapper = UIComponentFactory.getUIComponent("call_to_listen_view", null, null, SplashActivity.this, null, getSupportFragmentManager());
                failView = uiFailedWrapper.getView();
                setContentView(failView);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        // Skips the update check and goes straight to station resolution and the hand-off.
        startPlayer();
    }

    private void setLoadingLayout() {
        setContentView(R.layout.an_splash);

        ProgressBar bar = (ProgressBar) findViewById(R.id.loading_progress);
        // Tints the indeterminate spinner with the configured loading color using MULTIPLY
        // blending.
        bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.an_splashing_loading_color), PorterDuff.Mode.MULTIPLY);

        ImageView logoImage = (ImageView) this.findViewById(R.id.logo);
        // Logo visibility comes from the cfg_show_app_logo boolean resource; GONE also frees the
        // logo's layout space.
        logoImage.setVisibility(getResources().getBoolean(R.bool.cfg_show_app_logo) ? View.VISIBLE : View.GONE);
    }

    public void checkForUpdate() {
        // Only builds with cfg_is_on_store compare versions; the others go straight to
        // startPlayer.
        if (getResources().getBoolean(R.bool.cfg_is_on_store)) {
            // These defaults make a failure fall through to startPlayer. If reading the package
            // fails, deviceVersion stays MAX_VALUE; if parsing the server string fails,
            // serverVersion stays 0, so deviceVersion < serverVersion is false either way.
            // Example: installed 41 and server 42 shows the dialog; installed 42 and server 42
            // starts the player.
            int deviceVersion = Integer.MAX_VALUE;
            int serverVersion = 0;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                deviceVersion = pInfo.versionCode;
                serverVersion = Integer.parseInt(ApplicationManager.getInstance().getApplication().getLatestVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "deviceVersion=" + deviceVersion + " serverVersion=" + serverVersion);
            if (deviceVersion < serverVersion) {
                // startPlayer is not called on this branch; the dialog is shown in its place.
                NewVersionDialog dialog = new NewVersionDialog();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "dialog");
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved, accepting that the transaction may be lost on restore.
                ft.commitAllowingStateLoss();
            } else {
                startPlayer();
            }
        } else {
            startPlayer();
        }

    }

    private void checkReferrer() {
        // Only forwards to checkForUpdate.
        checkForUpdate();
    }

    /**
     * Start the SingleScreenActivity, passing the station, stream, news source and article to show.
     */
    public void startPlayer() {
        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.splash);

        Intent intent = new Intent(this, SingleScreenActivity.class);

        //Before loading first station - look into the initial intent action and data
        String dataStr = getIntent().getAction();
        Uri uri = getIntent().getData();
        // A missing data URI is logged as an empty string.
        String uriStr = uri != null ? uri.toString() : "";

        Log.d(TAG, dataStr + "  " + uriStr);

        // station can come from a branch media link response - that has priority
        if (branchParams != null) {
            // optString with a null fallback leaves stationId null when the key is absent, so the
            // fallback chain below still runs.
            stationId = branchParams.optString("station_id", null);
        }

        if (stationId == null) {
            // or preconfigured for this site
            stationId = ApplicationManager.getInstance().getApplication().getDefaultStationId();

            if (stationId == null) {
                // or maybe the last station listened before?
                stationId = ApplicationManager.getLastStationId();

                // A remembered station counts only if its id still appears in the application's
                // station list; otherwise it is discarded.
                boolean foundValidLastStationId = false;
                if (stationId != null) {
                    for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {
                        if (station.getId().equals(stationId)) {
                            foundValidLastStationId = true;
                        }
                    }
                }
                if (!foundValidLastStationId) {
                    stationId = null;
                }

                // Requires a non-empty station list, since the first entry is read directly.
                if (stationId == null) {
                    // or just take first from API list
                    stationId = ApplicationManager.getInstance().getApplication().getStations().get(0).getId();
                }
            }
        }

        // A VIEW intent with a data URI is treated as a deep link, and its query parameters
        // replace the station chosen above.
        if (dataStr != null && dataStr.equals("android.intent.action.VIEW")) {
            if (uri != null) {
                // The last path segment is used only for logging.
                String appId = uri.getLastPathSegment();

                stationId = uri.getQueryParameter("stationId");

                //News deep link - source and article can be used to define the station also
                streamId = uri.getQueryParameter("streamId");
                newsSourceId = uri.getQueryParameter("sourceId");
                articleId = uri.getQueryParameter("articleId");
                // When both source and article are present, the station whose news source equals
                // sourceId replaces the stationId parameter. The loop does not stop early, so with
                // several matches the last station in the list is used.
                if (newsSourceId != null && articleId != null) {
                    for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {
                        if (station.getNewsSource() != null && station.getNewsSource().equals(newsSourceId)) {
                            stationId = station.getId();
                        }
                    }
                }

                // The deep link is reported with the resolved station and the stream id.
                Station station = StationManager.getInstance().getStation(stationId);
                AnalyticsManager.getInstance().trackDeepLinkAction(station, streamId);

                Log.d(TAG, "DeepLink: appId=" + appId + " stationId=" + stationId + " streamId=" + streamId + "newsSourceId=" + newsSourceId + " articleId=" + articleId);
            }
        }
        // Ids that were never resolved are still put as extras, so SingleScreenActivity reads null
        // for them.
        intent.putExtra(SingleScreenActivity.KEY_STREAM_ID, streamId) ;
        intent.putExtra(SingleScreenActivity.KEY_STATION_ID, stationId);
        intent.putExtra(SingleScreenActivity.KEY_SOURCE_ID, newsSourceId) ;
        intent.putExtra(SingleScreenActivity.KEY_ARTICLE_ID, articleId);

        Log.d(TAG, "load first station");
        // Zero animation resources disable the transition, and finish removes the splash so Back
        // does not return to it.
        startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), 0, 0).toBundle());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
