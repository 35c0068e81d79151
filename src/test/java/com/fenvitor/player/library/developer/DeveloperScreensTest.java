/*
 * Starts the backend around a test that boots the phone first, so the app has its configuration,
 * and then launches each developer activity straight from the Application. RxActivity is driven by
 * its start1 and start2 buttons and judged by the text of text1 and text2. PlayerDemoActivity
 * receives a single text component as JSON in its VIEW_JSON extra.
 */
package com.fenvitor.player.library.developer;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fenvitor.player.library.test.RxActivity;
import com.fenvitor.player.library.ui.PlayerDemoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The developer screens, started by hand: RxActivity reads the twitter and RSS feeds; PlayerDemoActivity renders one component from view_json. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {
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
    public void developerScreensRun() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        Application app = RuntimeEnvironment.getApplication();

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
        // context rather than from an Activity.
        app.startActivity(new Intent(app, RxActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle(2000);
        phone.command("tap start1");
        phone.command("tap start2");
        // text1 is checked only for its "read 1 " prefix. text2 must equal "found 2 articles\n"
        // exactly, trailing newline included.
        assertTrue(text("text1").startsWith("read 1 "));
        assertEquals("found 2 articles\n", text("text2"));

        app.startActivity(new Intent(app, PlayerDemoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PlayerDemoActivity.VIEW_JSON, "{\"typename\":\"text\",\"params\":{},\"private_params\":{\"text\":\"Demo component\"}}"));
        phone.settle(2000);
        assertTrue(phone.top() instanceof PlayerDemoActivity);
        // The find call itself is the check. phone.find is expected to throw when nothing matches,
        // as SocialNewsTest.scrollTo's catch of IllegalArgumentException shows.
        phone.find("Demo component", false);
    }

    /**
     * Casts the found view to TextView, so an id that names some other kind of view fails with
     * ClassCastException.
     */
    private String text(String id) {
        return ((TextView) phone.find(id, false)).getText().toString();
    }
}
