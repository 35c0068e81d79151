/*
 * Sends a citizen report through the reporter screens and then reads it back from the backend's
 * reports endpoint. Permissions are granted before boot. The message is typed and sent first; the
 * preview is scrolled so the name field can be filled in; then the final send must raise a success
 * toast and store one report with both fields.
 */
package com.fenvitor.player.library.reporter;

import android.Manifest;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvitor.player.library.news.SocialNewsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A citizen report (message and contact) goes from the reporter screen to the backend, then a success toast. */
@RunWith(RobolectricTestRunner.class)
public class ReporterTest {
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
    public void sendReport() throws Exception {
        // the user has granted the camera, microphone and storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permissions are granted before boot, so the reporter screens find them already held.
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        SocialNewsTest.scrollTo(phone, "Send us your report");
        phone.command("tap Report");
        phone.command("type user_message Goal in the 89th minute");
        phone.command("tap send_btn");

        // The name field and send button sit below the message preview, so it is scrolled far down
        // and settled before they are typed into and tapped.
        View preview = phone.find("news_preview", false);
        preview.scrollBy(0, 10000);
        phone.settle(500);
        phone.command("type username Pat");
        phone.command("tap send_report_btn");
        // ShadowToast reports the latest toast, so this checks the text shown after the final
        // send.
        assertEquals("Your report was sent.", ShadowToast.getTextOfLatestToast());

        // Reads the station's reports from the backend as JSON, as the app submitted them.
        JsonNode reports = new ObjectMapper().readTree(new URL("http://127.0.0.1:8089/api/reports/espn980"));
        // Exactly one report is expected, so the message send earlier must not have stored a
        // report of its own.
        assertEquals(1, reports.size());
        assertEquals("Pat", reports.get(0).get("userName").asText());
        assertEquals("Goal in the 89th minute", reports.get(0).get("message").asText());
    }
}
