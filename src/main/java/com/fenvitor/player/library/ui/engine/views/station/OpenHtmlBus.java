/*
 * Holds one shared instance of an EventBus with String payloads, reached through getInstance.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

public class OpenHtmlBus extends EventBus<String> {
    private static final OpenHtmlBus ourInstance = new OpenHtmlBus();

    public static OpenHtmlBus getInstance() {
        return ourInstance;
    }
}
