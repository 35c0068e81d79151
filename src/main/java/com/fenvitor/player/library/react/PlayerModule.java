/*
 * React Native module "Player" with one static registry, shared by all instances, that maps a
 * component id to its listener. Native components register before their screen calls in and
 * unregister when they go away. Each method posts a dispatch to the main thread, which looks up
 * the listener only when it runs; an id with no listener at that point is logged and dropped.
 */
package com.fenvitor.player.library.react;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.HashMap;
import java.util.Map;

/**
 * Native module "Player" of the React Native screens. Every native component that hosts a React screen
 * registers itself under the id it passes to the screen as the "uiComponentId" property; the screen calls
 * the methods below with that id and they are forwarded, on the UI thread, to the registered listener.
 */
public class PlayerModule extends ReactContextBaseJavaModule {
    private static final String TAG = "PlayerModule";

    /**
     * Static, so registration needs no module instance. The map is guarded by its own lock because
     * registration and React calls can come from different threads.
     */
    private static final Map<Integer, ReactListener> listeners = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Registering an id again replaces the earlier listener.
     */
    public static void registerUIComponent(int id, ReactListener listener) {
        synchronized (listeners) {
            listeners.put(id, listener);
        }
    }

    /**
     * Dispatches still pending for this id will find nothing and only log.
     */
    public static void unregisterUIComponent(int id) {
        synchronized (listeners) {
            listeners.remove(id);
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "Player";
    }

    @ReactMethod
    public void finish(int uiComponentId) {
        dispatch(uiComponentId, ReactListener::finish);
    }

    @ReactMethod
    public void done(int uiComponentId) {
        dispatch(uiComponentId, ReactListener::done);
    }

    @ReactMethod
    public void openStream(int uiComponentId, String streamId) {
        dispatch(uiComponentId, listener -> listener.openStream(streamId));
    }

    @ReactMethod
    public void openStreamWithOptions(int uiComponentId, ReadableMap stream, String channelId) {
        // The map is copied on the calling thread before posting. Every value is read with
        // getString, so the listener receives only String values, and a null stream gives an empty
        // map.
        HashMap<String, Object> map = new HashMap<>();
        if (stream != null) {
            ReadableMapKeySetIterator iterator = stream.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                map.put(key, stream.getString(key));
            }
        }
        dispatch(uiComponentId, listener -> listener.openStream(map, channelId));
    }

    @ReactMethod
    public void openView(int uiComponentId, String viewName, ReadableMap properties) {
        // The properties map is passed on as it is.
        dispatch(uiComponentId, listener -> listener.openView(viewName, properties));
    }

    /**
     * One listener action, so every method shares the lookup in dispatch.
     */
    private interface Call {
        void on(ReactListener listener);
    }

    private static void dispatch(int uiComponentId, Call call) {
        // The lock is held only for the lookup, and the listener runs outside it, so a listener
        // can register or unregister without blocking.
        mainHandler.post(() -> {
            ReactListener listener;
            synchronized (listeners) {
                listener = listeners.get(uiComponentId);
            }
            if (listener == null) {
                Log.d(TAG, "no component registered for " + uiComponentId);
                return;
            }
            call.on(listener);
        });
    }
}
