/*
 * Sets up process-wide state before any activity runs. MultiDex is installed when the base context
 * is attached, and the app then publishes itself as a static singleton. App state, Joda time,
 * Realm, the Retrofit layer and the UI engine's context are then initialized in a fixed order,
 * with the Profiler timing the whole block. On API 26 and above it also registers two notification
 * channels: a quiet media channel and an info channel with lights and vibration.
 */
package com.fenvitor.player.library;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.Profiler;

import net.danlew.android.joda.JodaTimeAndroid;

public class PlayerApplication extends Application {
    private static final String TAG = "PlayerApplication";

    private static PlayerApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before initialize() so that code run during initialization can already reach
        // the app through getInstance().
        instance = this;

        initialize();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time initialize() touches the libraries.
        MultiDex.install(this);
    }

    protected void initialize() {
        // Uses the same key as the end() call below, so the whole initialization sequence falls
        // inside one measured span.
        Profiler.getInstance().start("application:initialize");

        // app state manager
        AppStateManager.init(this);

        //initialize joda time library for date and time management
        JodaTimeAndroid.init(this);

        //so that we can use RealmUtils
        RealmManager.getInstance().setContext(this);

        //libraries initialization
        init(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationsChannel();
        }

        Profiler.getInstance().end("application:initialize");
    }

    /**
     * Public and static so it can be called with any Application. An exception from
     * RetrofitUtils.initialize is printed and swallowed, which also skips Util.setContext.
     */
    public static void init(Application app) {
        try {
            // need context for handling configs
            RetrofitUtils.initialize(app);

            // need context for reading resources
            Util.setContext(app);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationsChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        CharSequence id = getString(R.string.cfg_push_channel_media);
        CharSequence name = getString(R.string.app_name);
        String description = getString(R.string.an_push_channel_media_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        // getString already returns a String, so casting the CharSequence back succeeds; the media
        // channel uses low importance and no lights.
        NotificationChannel channel = new NotificationChannel((String) id, name, importance);
        channel.setDescription(description);
        channel.enableLights(false);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        notificationManager.createNotificationChannel(channel);

        id = getString(R.string.cfg_push_channel_info);
        name = getString(R.string.app_name);
        description = getString(R.string.an_push_channel_media_description);
        importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The second channel reuses the app name and description text but uses default importance,
        // blue lights and a custom vibration pattern.
        channel = new NotificationChannel((String) id, name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(channel);
    }

    public static PlayerApplication getInstance() {
        return instance;
    }
}
