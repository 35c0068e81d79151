package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

/**
 * {@link AdminBus} sends events that activate the admin mode
 */
public class AdminBus extends EventBus<AdminBus.Action> {

    /**
     * The single shared bus; ApplicationSettingsView posts ACTIVATE_ADMIN here after five quick
     * taps on the version item.
     */
    private static final AdminBus instance = new AdminBus();

    public enum Action {
        ACTIVATE_ADMIN
    }

    public static AdminBus getInstance() {
        return instance;
    }
}
