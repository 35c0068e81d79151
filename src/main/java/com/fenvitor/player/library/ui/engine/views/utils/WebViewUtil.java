package com.fenvitor.player.library.ui.engine.views.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import androidx.browser.customtabs.CustomTabsIntent;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.utils.Actions;

/**
 * This class is used when opening a webView in a custom tab
 */
public class WebViewUtil {
    /**
     * Open webView using custom tabs, or in the system browser if it has to be opened externally.
     * Web app urls and views with blocked navigation are not opened here.
     *
     * @param activity .
     * @param webView  .
     * @return False if the url is a web app url or navigation is blocked, true if the url was opened in a custom tab or the system browser
     */
    public static boolean openWebViewWithCustomTabs(Activity activity, UIComponent parentUIComponent, WebView webView) {

        // If we're opening an app specific url, or we are blocking the navigation, return false
        if (webView.getUrl().contains("an_web_app=true")) {
            return false;
        }
        if (webView.isBlockNavigation()) {
            return false;
        }

        if (webView.isOpenExternal()) {
            Actions.invokeSystemBrowser(activity, webView.getUrl());
        } else {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // Toolbar colour comes from "navigation_background", white by default.
            builder.setToolbarColor(parentUIComponent.getColorUIAttribute("navigation_background", Color.WHITE));

            Bitmap bitmapArrow = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.ic_navigate_before_white_24dp);
            // An empty bitmap of the same size and config, used to receive the tinted arrow.
            Bitmap returnedBitmap = Bitmap.createBitmap(bitmapArrow.getWidth(), bitmapArrow.getHeight(), bitmapArrow.getConfig());
            Canvas canvas = new Canvas(returnedBitmap);
            Paint paint = new Paint();
            // Multiplies each channel by the text colour and adds 0, so white pixels take
            // navigation_text_color and black pixels stay black.
            ColorFilter filter = new LightingColorFilter(parentUIComponent.getColorUIAttribute("navigation_text_color", Color.BLACK),0);
            paint.setColorFilter(filter);
            canvas.drawBitmap(bitmapArrow, 0, 0, paint);
            builder.setCloseButtonIcon(returnedBitmap);

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(parentUIComponent.getContext(), Uri.parse(webView.getUrl()));
        }

        // Tracked for both the external browser and the custom tab paths.
        AnalyticsManager.getInstance().trackWebLinkView(webView.getStation(), webView.getUrl());
        return true;
    }
}
