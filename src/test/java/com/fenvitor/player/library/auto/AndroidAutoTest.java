/*
 * Simulates a car's media browser connecting to ANMediaBrowserService when no activity has ever
 * started. The service is built directly, bound through the shadow application, and reached by a
 * MediaBrowserCompat. The test subscribes to the root and to one channel, and each loaded child
 * list is stored in a shared map. It then plays and stops through the framework session's callback
 * stub, as a controller in another process would, and checks the state through a
 * MediaControllerCompat and PlayerManager's last event.
 */
package com.fenvitor.player.library.auto;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A car connects to the media browser before the app was ever opened: it browses the default station's channels
 * and a channel's episodes, plays the live stream from its id and stops it, through the media session. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoTest {
    /**
     * Package name passed as the caller of each session command.
     */
    private static final String CAR = "com.google.android.projection.gearhead";
    private final Phone phone = new Phone();
    /**
     * Filled by the subscription callbacks and polled by load, keyed by parent media id.
     */
    private final Map<String, List<MediaBrowserCompat.MediaItem>> children = new ConcurrentHashMap<>();

    @Before
    public void start() throws Exception {
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void carBrowsesPlaysAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device id and the clock are set before the service is created, so anything reading
        // them during creation sees set values.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the car's media browser binds the service
        ANMediaBrowserService service = Robolectric.buildService(ANMediaBrowserService.class).create().get();
        ComponentName name = new ComponentName(app, ANMediaBrowserService.class);
        // Registering the service's binder under its component name lets MediaBrowserCompat's bind
        // reach this instance instead of a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name)));
        MediaBrowserCompat browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        phone.settle(3000);
        // The browser must report the service's empty-root id as its root.
        assertEquals(ANMediaBrowserService.MEDIA_ID_EMPTY_ROOT, browser.getRoot());

        // The root must list the station's three channels in this order. The next check requires
        // the first to be playable and the second browsable.
        assertEquals("[espn980-live-stream, espn980-podcasts, espn980-classics]", load(browser, browser.getRoot()));
        assertTrue(children.get(browser.getRoot()).get(0).isPlayable() && children.get(browser.getRoot()).get(1).isBrowsable());
        // Only the first two episode ids are fixed, so the check matches a prefix.
        assertTrue(load(browser, "espn980-podcasts").startsWith("[espn980-podcasts-e45, espn980-podcasts-e44"));

        // the car's controls reach the session as the system hands them on
        MediaSessionCompat session = (MediaSessionCompat) field(service, ANMediaBrowserService.class, "mediaSession");
        // mCbStub is the framework MediaSession's binder callback. Calling it directly delivers
        // commands as a remote controller would, here with pid and uid 0 and no extras.
        ISessionCallback controls = (ISessionCallback) field(session.getMediaSession(), MediaSession.class, "mCbStub");
        MediaControllerCompat controller = new MediaControllerCompat(app, browser.getSessionToken());
        controls.onPlayFromMediaId(CAR, 0, 0, "espn980-live-stream", null);
        phone.settle(3000);
        // The controller reads its state over the browser's session token, so this also checks
        // what the car would see.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals("espn980-live-stream", PlayerManager.getInstance().getLastEvent().getEntry().getId());

        // onStop through the same stub must bring the state to STOPPED.
        controls.onStop(CAR, 0, 0);
        phone.settle(2000);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
    }

    /**
     * Subscribes to parentId and polls up to 100 times with 200 ms settles, about 20 seconds,
     * until the callback has stored the children. It returns the media ids joined as [a, b, c]. If
     * the list never arrives, children.get returns null and the loop throws NullPointerException.
     */
    private String load(MediaBrowserCompat browser, String parentId) throws Exception {
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parent, List<MediaBrowserCompat.MediaItem> items) {
                children.put(parent, items);
            }
        });
        for (int i = 0; i < 100 && !children.containsKey(parentId); i++) phone.settle(200);
        StringBuilder ids = new StringBuilder();
        // The length check puts a separator only between ids, so one item gives [x] and none gives
        // [].
        for (MediaBrowserCompat.MediaItem item : children.get(parentId)) ids.append(ids.length() == 0 ? "" : ", ").append(item.getMediaId());
        return "[" + ids + "]";
    }

    /**
     * getDeclaredField ignores inherited fields, so type must be the class that declares the
     * field, not a subclass of it.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
