package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

/**
 * {@link SettingsEventBus} is a singleton for handling clicks on settings items
 */
public class SettingsEventBus extends EventBus<SettingsItem> {

    /**
     * Shared by every SettingsItemAdapter. Subscribers ask for an item class to receive only their
     * own clicks.
     */
    private static final SettingsEventBus instance = new SettingsEventBus();

    public static SettingsEventBus getInstance() {
        return instance;
    }
}
