package com.fenvitor.player.library.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Just a quick class to calculate performance
 */
public class Profiler {

    private static final String TAG = "Profiler";
    /**
     * A single shared instance lets start and end be called from different places with the same
     * key.
     */
    private static final Profiler instance = new Profiler();
    public static final String KEY_AN_RETROFIT = "anretrofit:";
    public static final String KEY_INITIALIZER_FIRST = "initializer:first";
    public static final String KEY_INITIALIZER_GETAPPLICATION = "initializer:getApplication";
    public static final String KEY_INITIALIZER_GETLANGUAGE = "initializer:getLanguage";
    public static final String KEY_INITIALIZER_GETPROFILE = "initializer:getProfile";
    public static final String KEY_INITIALIZER_OFFLINE = "initializer:offline";
    public static final String KEY_INITIALIZER_PROFILE_MANAGERS = "initializer:profileManagers";
    public static final String KEY_INITIALIZER_SETUP_MANAGER = "initializer:setupmanager";
    public static final String KEY_APPLICATION_LOAD = "application:load";
    public static final String KEY_APPLICATION_ONNEXT = "application:onnext";
    public static final String KEY_APPLICATION_INITIALIZE = "application:initialize";
    public static final String KEY_STATION_LOAD_STATION = "station:loadStation";
    public static final String KEY_STATION_GET_LAYOUT = "station:getLayout";
    public static final String KEY_STATION_GET_STATION = "station:getStation";
    public static final String KEY_STATION_GET_CHANNELS = "station:getChannels";

    /**
     * Start times keyed by action name. An entry lives from start until end or stop.
     */
    private Map<String, Long> t0Map = new HashMap<>();

    public static Profiler getInstance() {
        return instance;
    }

    /**
     * Start an action by a key
     * @param key
     */
    public synchronized void start(String key) {
        Log.d(TAG, "start " + key);
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so wall-clock changes do
        // not skew results. Starting a key again overwrites the earlier start.
        t0Map.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * Stop an action by a key, and return the elapsed time in milliseconds
     * @param key
     * @return the elapsed time, or -1 if the action was not started
     */
    public synchronized long end(String key) {
        Long t0 = t0Map.get(key);
        if (t0 == null) {
            Log.e(TAG, key + " not started");
            return -1;
        }
        long t1 = SystemClock.elapsedRealtime();
        long elapsed = t1 - t0;
        Log.d(TAG, "end " + key + ": " + elapsed);
        // The entry is removed, so a second end for the same key returns -1 until the key is
        // started again.
        t0Map.remove(key);
        return elapsed;
    }

    /**
     * Stop the action, but do not get the elapsed time
     * @param key
     */
    public void stop(String key) {
        Log.d(TAG, "stop " + key);
        // Discards the start time without logging a duration. Unknown keys are ignored.
        t0Map.remove(key);
    }

}
