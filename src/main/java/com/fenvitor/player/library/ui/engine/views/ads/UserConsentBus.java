/*
 * A single shared bus instance carrying consent events, such as the choice posted by the consent
 * dialog.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

public class UserConsentBus extends EventBus<UserConsentEvent> {

    private static final UserConsentBus instance = new UserConsentBus();

    public static final UserConsentBus getInstance() {
        return instance;
    }
}
