/*
 * Checks the two ways a web target opens. The About row of the left menu goes out of the app as a
 * Custom Tab intent. A SingleScreenActivity started with a url extra instead loads the page in its
 * own WebView, with app and station query parameters appended. Last, a mailto link on that page is
 * passed to the page's WebViewClient and must end in an outside intent that wraps one with the
 * address as EXTRA_EMAIL. The Robolectric WebView shadow supplies both the last loaded URL and the
 * client the app set.
 */
package com.fenvitor.player.library.web;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A web_view target opens a Custom Tab; a web-app URL (url extra) opens in the app with the app's query parameters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebContentTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /**
     * Depth-first search, in child order, for the first WebView under v; null when there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    @Test
    public void webTargetsOpenCustomTabOrInApp() throws Exception {
        // Turns off the first-run selector so boot lands on the station screen, where the left
        // menu can be posted.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("single_screen_first_run", false).commit();
        phone.boot(null);
        phone.settle(30000);

        GeneralActionBus.getInstance().post("open_left_menu");
        phone.settle(3000);
        // About resolves outside the app, so Phone records the intent in outside instead of
        // launching it.
        phone.command("tap About");
        Intent tab = phone.outside.get(phone.outside.size() - 1);
        assertEquals("http://127.0.0.1:8089/web/about", tab.getDataString());
        // A Custom Tab intent carries the support library's session extra, which a plain browser
        // view intent does not.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // Both extras are set: the station id and the web-app URL marked with an_web_app=true.
        phone.top().startActivity(new Intent(phone.top(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, "espn980")
                .putExtra(SingleScreenActivity.KEY_URL, "http://127.0.0.1:8089/web/about?an_web_app=true"));
        phone.settle(20000);
        // getLastLoadedUrl returns what the app passed to loadUrl, with its added parameters.
        String loaded = Shadows.shadowOf(webView(phone.find("webpage_content", false))).getLastLoadedUrl();
        // The app id follows the given query, joined with &, and more parameters come after it;
        // the station id is among them.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:8089/web/about?an_web_app=true&an_app_id=radioespn980&"));
        assertTrue(loaded, loaded.contains("&an_station_id=espn980"));

        // a mail link on the page writes to the link's address
        WebView page = webView(phone.find("webpage_content", false));
        // A click on the link is simulated by calling the client that the page installed.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto://studio@espn980.example");
        phone.settle(1000);
        // The newest outside intent wraps the mail intent in its EXTRA_INTENT.
        Intent mail = phone.outside.get(phone.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"studio@espn980.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
