package com.fenvitor.player.library.react;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

/**
 * Calls from a React Native screen to the native component registered for it in the PlayerModule
 */
public interface ReactListener {

    /**
     * Close the screen
     */
    void finish();

    /**
     * The screen's task is done
     */
    void done();

    void openStream(String streamId);

    void openStream(HashMap<String, Object> stream, String channelId);

    void openView(String viewName, ReadableMap properties);
}
