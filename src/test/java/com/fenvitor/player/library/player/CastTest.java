/*
 * Plays the live stream, opens the full player and picks a Cast route through the media route
 * button. It then reads the shared CastContext's current session to see what the receiver was
 * given. The checks cover the loaded MediaInfo's content id and title, the receiver's player
 * state, and PlayerManager's playback location and last state. Stopping the cast through the same
 * button must leave no current session and bring playback back to local.
 */
package com.fenvitor.player.library.player;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** While the live stream plays, the player's cast button picks the Cast device; the stream moves to the receiver
 * with its title and subtitle, whose state comes back as the player's; stop casting ends the session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CastTest {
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
    public void castThenStopCasting() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap mini_button_play");
        phone.command("tap mini_button_expand");
        phone.command("tap media_route_button");
        phone.command("tap Cast device");

        // CastContext's shared instance is process-wide, so its session manager holds the session
        // that the app's route button started.
        SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
        // If the route pick did not connect, there is no current session, and this line fails with
        // a NullPointerException.
        RemoteMediaClient receiver = sessions.getCurrentCastSession().getRemoteMediaClient();
        MediaInfo media = receiver.getMediaInfo();
        // Only the path is matched, so the host part in front of it may vary. The content id is
        // also the failure message.
        assertTrue(media.getContentId(), media.getContentId().contains("/media/live/espn980-live-stream"));
        assertEquals("ESPN 980 Live", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The receiver reports playing while PlayerManager reports CAST and STARTED, so the app
        // does not treat its paused local player as the current state.
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver.getPlayerState());
        assertEquals(PlayerManager.PlaybackLocation.CAST, PlayerManager.getInstance().getPlaybackLocation());
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());

        phone.command("tap media_route_button");
        phone.command("tap Stop casting");
        // No session is current once stopping has ended it.
        assertNull(sessions.getCurrentCastSession());
        assertEquals(PlayerManager.PlaybackLocation.LOCAL, PlayerManager.getInstance().getPlaybackLocation());
    }
}
