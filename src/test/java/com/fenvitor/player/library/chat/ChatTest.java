package com.fenvitor.player.library.chat;

import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvitor.player.library.news.SocialNewsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** From the chat list a comment is sent after the terms and the Facebook sign-in, shows as sending and reaches the backend; a blocked word gets its alert. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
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
    public void sendComment() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        // Brings the chat section into view before its See all is tapped.
        SocialNewsTest.scrollTo(phone, "Fan chat");
        phone.command("tap See all");
        assertNotNull(phone.find("Game Night crew, the pregame is at 7.", false));

        phone.command("type new_comment Kickoff!");
        phone.command("tap send_comment");
        // The first send asks for the terms, and Accept must store eula_agree.
        phone.command("tap Accept");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("eula_agree", false));
        assertNotNull(phone.find("Sending…", false));

        // the backend stored it under the signed-in profile
        JsonNode comments = new ObjectMapper().readTree(new URL("http://127.0.0.1:8089/api/chat/topic/topic-espn980/comments"));
        JsonNode mine = comments.get(comments.size() - 1);
        assertEquals("Kickoff!", mine.get("comment").asText());
        // The author must be the name of the signed-in profile.
        assertEquals("Placeholder User", mine.get("user").get("name").asText());

        // A word on the blocked list must bring up the alert.
        phone.command("type new_comment spamword");
        phone.command("tap send_comment");
        assertNotNull(phone.find("Your message contains a blocked word.", false));
    }
}
