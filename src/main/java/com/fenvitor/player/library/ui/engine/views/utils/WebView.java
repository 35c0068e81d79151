package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.DialogInterface;
import android.os.Build;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryView;
import com.fenvitor.player.library.ui.engine.views.station.DetailView;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.StringUtil;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.ybq.android.spinkit.SpinKitView;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web view class wrapping WebView integration
 */
/*
 * General information:
 * If URL is specified, it will be used. HTML content is used only if URL is NOT specified.
 * height=-1 -> MATCH_PARENT
 * height=-2 -> WRAP_CONTENT
 * height=positive - specific height
 */
public class WebView extends UIComponent {
    public static final String TYPENAME = "web_view";

    // prefix for phone number url format
    private static final String PHONE_PREFIX_URL = "tel:";

    // prefix for email  url format
    private static final String MAIL_PREFIX_URL = "mailto";

    // prefix for sms url format
    private static final String SMS_PREFIX_URL = "sms";

    // prefix for android internal url format
    private static final String CATEGORY_PREFIX_URL = "an://category/";

    // prefix for pdf files
    private static final String PDF_EXTENSION = ".pdf";

    // sub url used in browser after prefix to render pdf files from web urls
    private static final String DRIVE_URL = "http://drive.google.com/viewerng/viewer?embedded=true&url=";

    /**
     * Runs on JS thread
     */
    public static class WebAppInterface {
        private static final String TAG = "WebAppInterface";

        private WeakReference<WebView> webViewRef;

        public WebAppInterface(WebView webView) {
            this.webViewRef = new WeakReference<>(webView);
        }

        /**
         * Method can return null if the WebView reference is no more valid
         *
         * @return WebView, or null if this WebView is not valid anymore
         */
        private WebView getWebView() {
            if (webViewRef != null) {
                return webViewRef.get();
            } else {
                return null;
            }
        }

        /**
         * Javascript interface to add action items to the custom view
         *
         * @param items Array with action items
         * @throws Exception
         */
        @SuppressWarnings("unused")
        @android.webkit.JavascriptInterface
        public void setActionItems(final String items) throws Exception {
            final WebView webView = getWebView();
            if (webView == null) {
                return;
            }
            Log.d(TAG, "items=" + items);
            JSONArray json = new JSONArray(items);
            Log.d(TAG, "array=" + json);
            if (webView.getDetailView() == null) {
                return;
            }
            final List<DetailView.ActionItem> actionItems = new LinkedList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject actionJson = json.getJSONObject(i);
                final String action = actionJson.getString("action");
                String icon = actionJson.getString("image");
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        webView.executeJavaScript(action);
                    }
                };
                actionItems.add(new DetailView.ActionItem(icon, onClickListener));
            }

            webView.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.getDetailView().setActionItems(actionItems);
                }
            });

        }

        /**
         * Javascript interface is used to track web app events
         *
         * @param event Event details
         * @throws Exception
         */
        @SuppressWarnings("unused")
        @android.webkit.JavascriptInterface
        public void trackEvent(String event) throws Exception {
            WebView webView = getWebView();
            if (webView == null) {
                return;
            }
            Log.d(TAG, "event=" + event);
            JSONObject eventJson = new JSONObject(event);
            AnalyticsManager.getInstance().trackWebAppAction(webView.getStation(), eventJson.getString("app"), eventJson.optString("item", null), eventJson.optString("value", null), eventJson.optString("message", null));
        }

        /**
         * Javascript interface is used to exit from the web view
         */
        @SuppressWarnings("unused")
        @android.webkit.JavascriptInterface
        public void exit() {
            final WebView webView = getWebView();
            if (webView == null) {
                return;
            }
            webView.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.goBack();
                }
            });
        }

        public void clean() {
            webViewRef.clear();
        }
    }

    private static final String WebInterfaceName = "MobileApp";

    private WebAppInterface webAppInterface;
    private FrameLayout content;
    private android.webkit.WebView webView;
    private int height = -1;
    private View errorView;
    private String url;
    private String title;
    private boolean isRefreshing = false;
    private FloatingActionButton retryBtn;
    private FABProgressCircle fabProgressCircle;
    private SpinKitView loadingIndicator;
    private boolean error = false;
    private boolean blockNavigation = false;
    private String htmlContent;

    public WebView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject author, UIObject uiObject) {
        super(activity, parent, fragmentManager, author, uiObject);
        this.url = getUIAttributeStringValue("url");
        this.htmlContent=getUIAttributeStringValue("content",null);
        this.height = getUIAttributeIntValue("height", -1);
        this.title = getUIAttributeStringValue("title", null);
        Log.d(TAG, "title=" + title);
        // inside a list, wrap the content instead of matching the parent
        if (height == -1 && parent instanceof ListView) {
            height = -2;
        }

        // if dp convert to px
        if (height > 0) {
            height *= activity.getResources().getDisplayMetrics().density;
        }
        this.blockNavigation = getUIAttributeBooleanValue("block_navigation", false);
        Log.d(TAG, "height=" + height);
    }

    @Override
    protected View generateView() {
        if (StringUtil.isStringEmpty(url) && StringUtil.isStringEmpty(htmlContent) ){
            return null;
        }
        if (!StringUtil.isStringEmpty(url)) {
            AnalyticsManager.getInstance().trackWebAppView(getStation(), url);
        }
        View rootView = getLayoutInflater().inflate(R.layout.an_webpage_view, null);
        this.errorView = rootView.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);
        this.retryBtn = (FloatingActionButton) rootView.findViewById(R.id.refresh_btn);
        this.fabProgressCircle = (FABProgressCircle) rootView.findViewById(R.id.fab_circle);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRefreshing) {
                    return;
                }
                isRefreshing = true;
                fabProgressCircle.show();
                loadUrl();
            }
        });

        content = (FrameLayout) rootView.findViewById(R.id.webpage_content);

        if (height == -1) {
            // set layout dimensions, by default wrap_content is applied by LayoutInflater
            content.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        webView = new android.webkit.WebView(getContext());
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        String userAgent = webSettings.getUserAgentString() + " web_view_android";
        Log.d(TAG, "userAgent=" + userAgent);
        webSettings.setUserAgentString(userAgent);
        content.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, height);

        webView.setWebViewClient(new WebViewClient() {

            public synchronized void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished");

                // try to adjust height, to fit content
                if (height == -2) {
                    webView.requestLayout();
                }

                if (!error) {
                    // reset the view
                    errorView.setVisibility(View.GONE);
                }
            }

            /* Marshmallow and newer */
            @Override
            public synchronized void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "onReceivedError");

                WebView.this.error = true;
                WebView.this.errorView.setVisibility(View.VISIBLE);

                if (isRefreshing) {
                    fabProgressCircle.beginFinalAnimation();
                }
                isRefreshing = false;

            }

            @SuppressWarnings("deprecation")
            /* Deprecated callback, used by older Android versions */
            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError");

                WebView.this.error = true;
                WebView.this.errorView.setVisibility(View.VISIBLE);

                if (isRefreshing) {
                    fabProgressCircle.beginFinalAnimation();
                }

                isRefreshing = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String responseUrl) {
                if (blockNavigation && !url.equals(responseUrl)) {
                    return true;
                }

                if (responseUrl.startsWith(PHONE_PREFIX_URL)) {
                    /*
                     * start the phone dialer to the phone number
                     * phone number is extracted from the intent.
                     */
                    String phoneNumberUrl = responseUrl.split(PHONE_PREFIX_URL)[1];
                    Actions.openPhoneDialer(getContext(), phoneNumberUrl);
                    return true;
                } else if (responseUrl.startsWith(MAIL_PREFIX_URL)) {
                    /*
                     * start the app to send email
                     * email is extracted using the URL. It is needed to cut out the prefix.
                     */
                    Actions.sendEmail(getContext(), responseUrl.substring(MAIL_PREFIX_URL.length() + 3));
                    return true;

                } else if (responseUrl.startsWith(SMS_PREFIX_URL)) {
                     /*
                     * start the app to send sms
                     * sms is extracted using the URL. It is needed to cut out the prefix.
                     */
                    Actions.sendSms(getContext(), responseUrl.substring(SMS_PREFIX_URL.length() + 3));
                    return true;

                } else if (responseUrl.startsWith(CATEGORY_PREFIX_URL)) {
                    String categoryId = responseUrl.substring(CATEGORY_PREFIX_URL.length());
                    openView(PressCategoryView.createUIObject(WebView.this,getStation().getNewsSource(),categoryId));
                    return true;

                } else {

                    if (sameDomain(url, responseUrl)) {
                        return super.shouldOverrideUrlLoading(view, responseUrl); //returns false
                    }

                    /*
                     This is a different domain than the current url, so open it in a new web view
                     */
                    return openNewWebView(responseUrl);
                }
            }
        });

        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d(TAG, "onReceivedTitle " + title);
                if (WebView.this.title == null) {
                    Log.d(TAG, "setTitle=" + title);
                    setTitle(title);
                }
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, final android.webkit.JsResult result) {
                new androidx.appcompat.app.AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage cm) {
                Log.d(TAG, "console message: " + cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }
        });

        webAppInterface = new WebAppInterface(this);
        webView.addJavascriptInterface(webAppInterface, WebInterfaceName);

        if (!StringUtil.isStringEmpty(url)) {
            // Render pdf files using google drive
            if (url.endsWith(PDF_EXTENSION)) {
                url = DRIVE_URL + url;
            }

            // append default parameters to add some functionality to the app
            url = addParameter(url, "an_app_id", getContext().getString(R.string.cfg_application_name));
            url = addParameter(url, "an_app_name", getContext().getString(R.string.app_name));
            url = addParameter(url, "an_language", LocalizationManager.getInstance().getLanguage());
            url = addParameter(url, "an_user_id", ProfileManager.getInstance().getUid());
            url = addParameter(url, "an_station_id", getStationId());
            if (getStation() != null) {
                url = addParameter(url, "an_station_name", getStation().getName());
            }
        }

        // set listener to complete loading the rest of the webview only when the layout size is determined
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // remove the listener
                webView.removeOnLayoutChangeListener(this);
                loadUrl();
            }
        });

        return rootView;
    }

    private String addParameter(String url, String key, String value) {
        // If the url has already parameter, ignore
        if(!url.contains(key)){
            if (!url.contains("?")) {
                url += "?";
            }else {
                url += "&";
            }
            url += key + "=" + value;
        }
        return url;
    }

    /**
     * Clean all instances, in order to avoid memory leaks
     */
    @Override
    public void clean() {
        super.clean();

        if (content != null) {
            content.removeAllViews();
            content = null;
        }

        if (webView != null) {
            webView.removeJavascriptInterface(WebInterfaceName);
            webView.clearView();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        if (retryBtn != null) {
            retryBtn.setOnClickListener(null);
            retryBtn = null;
        }

        if (webAppInterface != null) {
            webAppInterface.clean();
            webAppInterface = null;
        }

        loadingIndicator = null;
    }

    /**
     * Create a view on the fly with a given web url
     *
     * @param parent
     * @param url    The web url
     * @return a UIObject pointing to the web view that was created internally
     */
    public static UIObject createUIObject(UIComponent parent, String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        UIObject uiObject = new UIObject(TYPENAME, parent);

        // create view attributes on the fly
        uiObject.getPrivateParams().addAttribute(new UIAttribute("url", url));

        return uiObject;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean onBackPressed() {
        if (!error && webView != null) {

            // execute back function on client; a page without one exits through the app's interface
            String back = "typeof onBackPressed === 'function' ? onBackPressed() : " + WebInterfaceName + ".exit();";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(back, null);
            } else {
                webView.loadUrl("javascript:" + back);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * loadUrl is called for every action requesting refreshing of the content
     */
    private void loadUrl() {
        this.error = false;

        if (Build.VERSION.SDK_INT >= 19) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }

        Log.d(TAG, "loadUrl " + url);
        // android 5+
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); // enable third-party cookies
        }
        CookieManager.getInstance().setAcceptCookie(true); // enable cookies

        if(StringUtil.isStringEmpty(url)){
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }else{
            webView.loadUrl(Util.getEncodedUrl(url));
        }

        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); // enable third-party cookies
        }
        CookieManager.getInstance().setAcceptCookie(true); // enable cookies

    }

    public boolean isBlockNavigation() {
        return blockNavigation;
    }

    public void executeJavaScript(String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(action, null);
        } else {
            webView.loadUrl("javascript:" + action);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * @param responseUrl Check if we need to open a new webView with this responseUrl
     * @return responseUrl ShouldOverriding result
     */
    private boolean openNewWebView(String responseUrl) {
        if (responseUrl != null) {
            openView(WebView.createUIObject(WebView.this, responseUrl));
        }
        return true;
    }

    /**
     * @param url           Current webView url
     * @param newDomainURL New link that was just clicked to extract a new domain
     * @return true if the domains are the same
     */
    private boolean sameDomain(String url, String newDomainURL) {
        try {
            return new URL(url).getHost().equalsIgnoreCase(new URL(newDomainURL).getHost());
        } catch (MalformedURLException ex) {
            Log.e(TAG, "Exception occurred when trying to getHost for webAppUrl:" + url
                    + " and responseUrl:" + newDomainURL, ex);
            return true;
        }
    }

    public boolean isOpenExternal() {
        return getUIAttributeBooleanValue("open_external", false);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
