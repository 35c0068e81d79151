/*
 * Holds one shared event bus carrying Integer payloads for tab change notices.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Notifies tab change events
 */
public class TabChangedBus extends EventBus<Integer> {
    private static final TabChangedBus instance = new TabChangedBus();

    public static TabChangedBus getInstance() {
        return instance;
    }
}
