/*
 * A single shared bus instance carrying rewarded-ad events, reached through getInstance.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

public class RewardedAdBus extends EventBus<RewardedAdEvent> {
    private static final RewardedAdBus instance = new RewardedAdBus();

    public static RewardedAdBus getInstance() {
        return instance;
    }
}
