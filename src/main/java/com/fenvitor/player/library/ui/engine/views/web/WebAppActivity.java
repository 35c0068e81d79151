/*
 * Shows one URL in a full-screen WebView with JavaScript and DOM storage on. onCreate reads the
 * URL and optional station id from the intent extras, which WebAppView sets, records a screen view
 * when the station is known, and then loads the page or restores the saved history. The WebView's
 * history is saved with the instance state and drives the back key, and the WebView is destroyed
 * with the activity.
 */
package com.fenvitor.player.library.ui.engine.views.web;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Station;

/**
 * Full-screen web app of a station (started by WebAppView): its pages open inside, back goes back in its history.
 */
public class WebAppActivity extends AppCompatActivity {

    static final String EXTRA_URL = "url";
    static final String EXTRA_STATION_ID = "station_id";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no URL the activity finishes at once; the WebView already exists and is destroyed
        // in onDestroy.
        if (url == null) {
            finish();
            return;
        }
        String stationId = getIntent().getStringExtra(EXTRA_STATION_ID);
        // Both singletons are null-checked; an unknown station or a missing manager means nothing
        // is tracked.
        Station station = stationId != null && StationManager.getInstance() != null ? StationManager.getInstance().getStation(stationId) : null;
        if (station != null && AnalyticsManager.getInstance() != null) {
            AnalyticsManager.getInstance().trackScreenView(station, AnalyticsManager.ScreenName.webapp);
        }
        // On recreation the saved history and page are restored instead of reloading the starting
        // URL.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward history in the bundle that onCreate restores from.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first and leaves the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }
}
