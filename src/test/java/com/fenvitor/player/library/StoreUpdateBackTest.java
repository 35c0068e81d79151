package com.fenvitor.player.library;

import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;

/** Back on the update offer (the dialog cancelled) goes on to the station, and opens it once. */
@RunWith(RobolectricTestRunner.class)
public class StoreUpdateBackTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        // the backend's data with a newer version than the manifest's versionCode (402351)
        Path data = Files.createTempDirectory("data");
        for (File f : new File("stubs/server/data").listFiles())
            Files.write(data.resolve(f.getName()), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                    .replace("\"latestVersion\": \"1\"", "\"latestVersion\": \"402352\"").getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.data", data.toString());
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
        System.clearProperty("backend.data");
    }

    @Test
    public void backOnTheOfferOpensTheStationOnce() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("back");
        phone.settle(30000);
        int players = 0;
        Field activities = Phone.class.getDeclaredField("activities");
        activities.setAccessible(true);
        for (Object started : (List<?>) activities.get(phone))
            if (((ActivityController<?>) started).get() instanceof SingleScreenActivity) players++;
        assertEquals(1, players);
    }
}
