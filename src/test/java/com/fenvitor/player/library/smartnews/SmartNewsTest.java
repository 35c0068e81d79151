package com.fenvitor.player.library.smartnews;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.news.SocialNewsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A smart news article opens in the reader; its an:// links page to the next article and play, then pause, the live stream; "See all" shows the category tabs. */
@RunWith(RobolectricTestRunner.class)
public class SmartNewsTest {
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
    public void readerLinksPageAndPlay() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        SocialNewsTest.scrollTo(phone, "Smart news");
        phone.command("tap Capitals win in overtime");

        // The first shown ViewPager in the top window is the reader's.
        ViewPager pager = find(phone.top().getWindow().getDecorView());
        assertEquals(0, pager.getCurrentItem());
        // Each link goes through the page's client; next_article moves the pager one page.
        link("an://next_article");
        assertEquals(1, pager.getCurrentItem());

        link("an://stream/espn980-live-stream");
        phone.settle(8000);
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
        assertEquals("espn980-live-stream", PlayerManager.getInstance().getLastEvent().getEntry().getId());
        // The same stream link again toggles the playing stream to paused.
        link("an://stream/espn980-live-stream");
        assertEquals(EntryEvent.State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());

        phone.command("back");
        // Back returns to the station screen; the block's title opens the category tabs.
        phone.command("tap Smart news");
        for (String tab : new String[]{"All", "Hockey", "Baseball", "Football"}) assertNotNull(phone.find(tab, false));
    }

    /** A tap on a link of the article page: the page's WebViewClient gets the URL. */
    private void link(String url) throws Exception {
        ViewGroup content = (ViewGroup) phone.find("news_fragment_content", false);
        // The article page is taken to be the last child of the content view.
        WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
        // Hands the URL to the client as a tapped link would, without loading a page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        phone.settle(3000);
    }

    private static ViewPager find(View v) {
        // Hidden pagers are skipped, as are pagers inside hidden parents, since isShown checks
        // ancestors.
        if (v instanceof ViewPager && v.isShown()) return (ViewPager) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
