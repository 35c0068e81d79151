/*
 * Single shared EventBus instance with String payloads, reached through getInstance.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

public class OpenCTLBus extends EventBus<String> {
    private static final OpenCTLBus ourInstance = new OpenCTLBus();

    public static OpenCTLBus getInstance() {
        return ourInstance;
    }
}
