package com.fenvitor.player.library;

import android.widget.TextView;

import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** When the application's latest version is newer than the app's, the splash offers the store page, then goes on to the station. */
@RunWith(RobolectricTestRunner.class)
public class StoreUpdateTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        startBackendWithNewerVersion();
    }

    static void startBackendWithNewerVersion() throws Exception {
        // the backend's data with a newer version than the manifest's versionCode (402351)
        startBackendWith("\"latestVersion\": \"1\"", "\"latestVersion\": \"402352\"");
    }

    /** Starts the backend on a copy of its data with one text replaced; the caller stops it and clears backend.data. */
    public static void startBackendWith(String text, String replacement) throws Exception {
        Path data = Files.createTempDirectory("data");
        for (File f : new File("stubs/server/data").listFiles())
            Files.write(data.resolve(f.getName()), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                    .replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.data", data.toString());
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
        System.clearProperty("backend.data");
    }

    @Test
    public void newerVersionOffersTheStore() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        assertTrue(phone.top() instanceof SplashActivity);
        assertEquals("Update available", ((TextView) phone.find("alertTitle", false)).getText().toString());

        phone.command("tap Update");
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), phone.outside.get(0).getDataString());
        phone.settle(30000);
        assertTrue(phone.top() instanceof SingleScreenActivity);
    }
}
