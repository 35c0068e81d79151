/*
 * Holds one shared event bus for SocialItem values, so code posting an item and code observing one
 * use the same bus.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.SocialItem;

// singleton
public class SocialItemListBus extends EventBus<SocialItem> {

    private static final SocialItemListBus instance = new SocialItemListBus();

    public static final SocialItemListBus getInstance(){
        return instance;
    }
}
