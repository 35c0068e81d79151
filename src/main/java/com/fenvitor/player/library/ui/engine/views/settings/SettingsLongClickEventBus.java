/*
 * Process-wide event bus for long-click events carrying a SettingsItem, reached through one
 * eagerly created instance.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

public class SettingsLongClickEventBus extends EventBus<SettingsItem> {

    private static final SettingsLongClickEventBus instance = new SettingsLongClickEventBus();

    public static SettingsLongClickEventBus getInstance() {
        return instance;
    }
}
