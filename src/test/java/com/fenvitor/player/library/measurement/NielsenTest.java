package com.fenvitor.player.library.measurement;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live play starts Nielsen measuring and pause stops it; the settings' Nielsen row opens the opt-out page, whose answer goes to the SDK and closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NielsenTest {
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
    public void measuresLiveAndTakesTheOptOut() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap mini_button_play");
        // Waits up to 20 one-second settles for playback to start. The next tap must land on a
        // playing stream, so that it pauses instead of racing the start.
        for (int i = 0; i < 20 && !PlayerManager.getInstance().isPlaying(); i++) phone.settle(1000);
        // This second tap pauses the stream, which is what should log stopMeasuring.
        phone.command("tap mini_button_play");
        phone.command("tap icon_settings");
        RecyclerView list = (RecyclerView) phone.find("list", false);
        // The Nielsen row is the last in the settings list; after scrolling there, the tap can
        // find its text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        phone.settle(1000);
        phone.command("tap About Nielsen measurement");
        // the opt-out page gives its answer as a nielsen URL
        WebView page = phone.top().findViewById(R.id.webview);
        // Hands the URL straight to the page's client, as the page would on answering, without
        // loading anything.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nielsenappsdk://1");
        phone.settle(3000);

        List<String> nielsen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NielsenManager")) nielsen.add(item.msg);
        int start = nielsen.indexOf("startMeasuring ESPN 980");
        // stopMeasuring only counts if it comes after this start, so only the log from the start
        // on is searched. The whole log is the failure message.
        assertTrue(nielsen.toString(), start >= 0 && nielsen.subList(start, nielsen.size()).contains("stopMeasuring"));
        // The opt-out answer must be the last thing the manager logs.
        assertEquals("optOutStatus=true", nielsen.get(nielsen.size() - 1));
        // No webview left on top means the page closed.
        assertNull(phone.top().findViewById(R.id.webview));
    }
}
