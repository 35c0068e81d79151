/*
 * Downloads an episode from a channel page and checks two sides of it: a non-empty file under the
 * app's recordings folder for the station, and the stream id in the backend user's downloads. The
 * file name carries a numeric suffix, which is stripped before the id is looked up in the JSON
 * text of the downloads node, read by reflection.
 */
package com.fenvitor.player.library.programs;

import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The download button of an episode row saves the episode's file, tells the backend and adds the Downloads tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadEpisodeTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /**
     * Navigation goes station screen, then the programs list, then the channel page, then the
     * episode row's download button.
     */
    @Test
    public void downloadSavesTheFile() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        Programs.openProgramsList(phone);
        Programs.tap(phone, "The Drive Podcast");
        phone.command("tap download_btn");
        // The result is not used; the lookup only checks the Downloads tab after the tap.
        phone.find("Downloads", false); // the programs list below has its Downloads tab at once

        // listFiles returns null when the folder does not exist, which the assertNotNull below
        // turns into a clear failure.
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recordings/espn980").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        // Drops a trailing underscore and digits, so a file named "name_123" gives "name".
        String stream = files[0].getName().replaceAll("_\\d+$", "");
        // The downloads JSON is the assertion message, so a failure shows what the backend stored.
        assertTrue(downloads(), downloads().contains(stream));
    }

    @SuppressWarnings("unchecked")
    private static String downloads() throws Exception {
        Field users = Backend.class.getDeclaredField("users");
        users.setAccessible(true);
        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null);
        // Returns the user's downloads node as JSON text; callers check it with a substring test.
        return ((Map<String, ObjectNode>) users.get(null)).get(uid).get("downloads").toString();
    }
}
