package com.fenvitor.player.library.news;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social news preview shows the station's Facebook, Twitter and RSS feeds, newest first; a tap opens the article's site; "See all" opens the tabbed list; the layout names sources by type, and news_view pages a source's articles. */
@RunWith(RobolectricTestRunner.class)
public class SocialNewsTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void previewShowsFeedsAndOpensArticles() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        // The preview sits far down the station list, so it has to be scrolled into view before
        // any of its text can be found.
        scrollTo(phone, "Social news");
        phone.settle(3000);

        // the newest of all three feeds (the tweet of 20 minutes ago), then the RSS item of 30 minutes ago
        assertNotNull(phone.find("FINAL: Washington 27, Dallas 20. Post-game show now on ESPN 980.", false));
        phone.command("tap Quarterback cleared to play Sunday");
        // phone.outside holds the intents that left the app; the last is the one this tap sent.
        Intent web = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Only the prefix is checked, so whatever follows the item's path may vary.
        assertTrue(web.getDataString(), web.getDataString().startsWith("http://127.0.0.1:8089/web/rss-980-1"));

        phone.command("tap See all");
        // find throws on a missing tab, so every tab title must be shown.
        for (String tab : new String[]{"All", "Facebook", "Twitter", "Headlines"}) assertNotNull(phone.find(tab, false));
    }

    @Test
    public void layoutNamesSourcesByTypeAndNewsViewPagesArticles() throws Exception {
        phone.boot("radioespn980://open?stationId=espn630");
        phone.settle(30000);
        phone.command("tap ESPN 630"); // the first run opens the station selector: the current station closes it
        scrollTo(phone, "Tweets");
        // "sources": ["twitter"]: the station's tweets, not its RSS feed
        assertNotNull(phone.find("Terps Talk is live now with the head coach.", false));
        // dump holds the text of the whole screen; the RSS headline must be absent anywhere, not
        // just off-screen.
        assertFalse(phone.dump().contains("Terps add a non-conference game"));

        // news_view with the source {type, id} shows the tweet's page
        scrollTo(phone, "On Twitter");
        phone.command("tap Read");
        assertNotNull(phone.find("@ESPN630", false));
        ViewGroup content = (ViewGroup) phone.find("news_fragment_content", false);
        // The article's webview is the last child of the news content.
        WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("https://twitter.com/ESPN630/status/630100001", shadowOf(page).getLastLoadedUrl());
    }

    /** Swipes the station's list up until the text shows at its top. */
    public static void scrollTo(Phone phone, String text) throws Exception {
        // The first shown RecyclerView, depth-first from the decor view, is taken as the station's
        // list.
        RecyclerView list = first(phone.top().getWindow().getDecorView());
        // At most 40 tries; a miss scrolls 300 px, so the search covers up to 12000 px.
        for (int i = 0; i < 40; i++) {
            try {
                int[] at = new int[2], top = new int[2];
                // find throws IllegalArgumentException until the text is laid out, which sends the
                // loop on to the next scroll.
                phone.find(text, false).getLocationInWindow(at);
                list.getLocationInWindow(top);
                // Scrolls by the gap between the text and the list's top, e.g. text at y 900 and
                // list at y 100 scrolls 800 px, leaving the text at the top.
                list.scrollBy(0, at[1] - top[1]);
                phone.settle(1000);
                return;
            } catch (IllegalArgumentException e) {
                list.scrollBy(0, 300);
                phone.settle(300);
            }
        }
    }

    /**
     * Depth-first search that skips views not shown; returns null when there is none.
     */
    private static RecyclerView first(View v) {
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = first(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
