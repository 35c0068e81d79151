package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * A helper bus used for notifying the video player to display controls
 */
public class LeanBackStatusBus extends EventBus<Boolean> {
    /**
     * True when enableFullScreen hides the bars, false when the user brings the navigation bar
     * back.
     */
    private static LeanBackStatusBus instance = new LeanBackStatusBus();

    public static LeanBackStatusBus getInstance() {
        return instance;
    }
}
