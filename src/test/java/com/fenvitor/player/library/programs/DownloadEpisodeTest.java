package com.fenvitor.player.library.programs;

import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J21: the download button of an episode row saves the episode's file and tells the backend. */
@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void downloadSavesTheFile() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        Programs.openProgramsList(phone);
        Programs.tap(phone, "The Drive Podcast");
        Programs.tap(phone, "download_btn");

        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recordings/espn980").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        String stream = files[0].getName().replaceAll("_\\d+$", "");
        assertTrue(downloads(), downloads().contains(stream));
    }

    @SuppressWarnings("unchecked")
    private static String downloads() throws Exception {
        Field users = Backend.class.getDeclaredField("users");
        users.setAccessible(true);
        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null);
        return ((Map<String, ObjectNode>) users.get(null)).get(uid).get("downloads").toString();
    }
}
