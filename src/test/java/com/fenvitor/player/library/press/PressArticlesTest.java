package com.fenvitor.player.library.press;

import com.fenvitor.player.library.news.SocialNewsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertNotNull;

/** The station's press posts fill the article previews; a tap opens the article as the server-built page; "See all" lists the source's posts. */
@RunWith(RobolectricTestRunner.class)
public class PressArticlesTest {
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
    public void previewsOpenArticleAndList() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        // Scrolls the home screen until the press block's heading is laid out, so its previews can
        // be tapped.
        SocialNewsTest.scrollTo(phone, "Top stories");

        phone.command("tap Quarterback cleared to play Sunday");
        // a paragraph of the post's content, from the split-content layout
        assertNotNull(phone.find("He practiced in full on Thursday and Friday.", false));

        // Back leaves the article for the home screen, where "See all" sits.
        phone.command("back");
        phone.command("tap See all");
        // the fourth newest post, beyond the three previews
        assertNotNull(phone.find("Local signing day roundup", false));
    }
}
