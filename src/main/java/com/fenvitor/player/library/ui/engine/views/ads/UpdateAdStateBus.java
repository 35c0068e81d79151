/*
 * A single shared bus instance for ad state events, reached through getInstance.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

public class UpdateAdStateBus extends EventBus<UpdateAdStateEvent> {

    private static final UpdateAdStateBus instance = new UpdateAdStateBus();

    public static final UpdateAdStateBus getInstance() {
        return instance;
    }
}
