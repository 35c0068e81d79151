/*
 * Loads the opt-out page that NielsenManager provides into an Android WebView with JavaScript and
 * zoom enabled, and watches its navigations through MonitorWebView. When a navigation target
 * begins with "nielsen", the URL is handed to NielsenManager.bailOut and the view closes through
 * goBack. createUIObject builds the UIObject that ApplicationSettingsView opens for the Nielsen
 * row.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Shows the Nielsen opt-out web page.
 *
 * When the page navigates to a "nielsen" url, the result is passed
 * to the NielsenManager and the view is closed.
 */

public class NielsenOptOutView extends UIComponent {

    private static final String TAG = "NielsenOptOutView";

    public static final String TYPENAME = "nielsen_optout";
    private WebView webView;

    public NielsenOptOutView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject o, UIObject po) {
        super(context, parent, fm, o, po);
    }


    /**
     * Logs finished page loads and intercepts the result URL; only the String overload of
     * shouldOverrideUrlLoading is overridden.
     */
    private class MonitorWebView extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.d(TAG, "onPageFinished " + url);
        }

        /**
         * The check indexOf("nielsen") == 0 means the URL must start with that word; a URL that
         * contains it only later, for example in its host, loads normally.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d(TAG, "shouldOvveride " + url);

            // catch and intercept requests to tell the bailout
           if(url!=null && url.indexOf("nielsen")==0){
               bailOut(url);
               return false;
           }
           // Returning false lets the WebView load the URL itself; true is returned only for a
           // null URL.
           return url == null;
        }
    }

    /**
     * Passes the result URL to NielsenManager first, then goBack closes this view.
     */
    private void bailOut(String url) {
        NielsenManager.getInstance().bailOut(url);
        goBack();
    }


    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected View generateView() {

        View rootView = getLayoutInflater().inflate(R.layout.an_nielsen_optout_fragment, null);
        webView = (WebView) rootView.findViewById(R.id.webview);
        // Initial scale 1 together with overview mode and a wide viewport shows the page zoomed
        // out to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // setDisplayZoomControls exists only from API 11; pinch zoom stays enabled while the
        // on-screen zoom buttons are hidden.
        if(Build.VERSION.SDK_INT >= 11){
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Setting this custom client is what routes navigations through shouldOverrideUrlLoading.
        webView.setWebViewClient(new MonitorWebView());
        webView.setWebChromeClient(new WebChromeClient());

        // The page load starts here, while the view is being generated.
        webView.loadUrl(NielsenManager.getInstance().getOptOutUrl());

        return rootView;
    }

    /**
     * Builds a UIObject with this TYPENAME and the given parent; ApplicationSettingsView passes it
     * to openView.
     */
    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
