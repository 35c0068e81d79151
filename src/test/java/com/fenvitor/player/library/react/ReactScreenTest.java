/*
 * Opens a screen hosted in a ReactRootView from a home card and checks the module name and props
 * the app passed to it. It then calls PlayerModule directly from Java, standing in for the JS
 * side, with the uiComponentId taken from those props: openStream must start playback and finish
 * must remove the React view from the top activity.
 */
package com.fenvitor.player.library.react;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.news.SocialNewsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A `react` component opens the RN app of its name with the station's props; the screen's calls through the Player module play a stream and close it. */
@RunWith(RobolectricTestRunner.class)
public class ReactScreenTest {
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
    public void reactScreenCallsBack() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        SocialNewsTest.scrollTo(phone, "Match center");
        phone.command("tap Open");

        // Searches the decor view for a shown ReactRootView, so a root left in the tree but hidden
        // does not count.
        ReactRootView root = find(phone.top().getWindow().getDecorView(), ReactRootView.class, true);
        assertNotNull(root);
        assertEquals("MatchCenter", root.getJSModuleName());
        assertEquals("espn980-live-stream", root.getAppProperties().getString("liveStreamId"));

        // what the JS screen calls, with the id it was given
        int id = root.getAppProperties().getInt("uiComponentId");
        // The module is built on a new ReactApplicationContext over the application; its effects
        // are checked through the PlayerManager singleton and the top activity.
        PlayerModule player = new PlayerModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        player.openStream(id, "espn980-live-stream");
        phone.settle(8000);
        // Playback is checked through the last event the PlayerManager singleton recorded.
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
        player.finish(id);
        phone.settle(3000);
        // After finish the top activity must no longer show a ReactRootView.
        assertNull(find(phone.top().getWindow().getDecorView(), ReactRootView.class, true));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, boolean shown) {
        if (type.isInstance(v) && (!shown || v.isShown())) return (T) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T r = find(((ViewGroup) v).getChildAt(i), type, shown);
            if (r != null) return r;
        }
        return null;
    }
}
