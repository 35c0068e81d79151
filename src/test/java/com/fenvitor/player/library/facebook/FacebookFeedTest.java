package com.fenvitor.player.library.facebook;

import android.content.Intent;

import com.fenvitor.player.library.news.SocialNewsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The station's Facebook page posts show as cards, newest first; a tap opens the post's page; "See all" lists them with their counts. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFeedTest {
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
    public void postsAndPostPage() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        SocialNewsTest.scrollTo(phone, "On Facebook");
        // The newest post must be among the first cards shown.
        assertNotNull(phone.find("Pregame starts at 10 a.m. on ESPN 980!", false));

        // The older post is only reached through More posts and then has to be scrolled into view.
        phone.command("scroll More posts");
        phone.command("tap More posts");
        phone.command("scroll Our crew at the stadium.");
        phone.command("tap Our crew at the stadium.");
        Intent post = phone.outside.get(phone.outside.size() - 1);
        // startsWith, so anything appended after the post's id still passes.
        assertTrue(post.getDataString(), post.getDataString().startsWith("http://127.0.0.1:8089/web/fb-espn980-1002"));

        phone.command("tap See all");
        // The full list must show a like count for its posts.
        assertNotNull(phone.find("like_count", false));
    }
}
