/*
 * One eagerly created SmartNewsEntry event bus, shared through getInstance; the news list adapter
 * posts row clicks on it.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.player.library.managers.EventBus;

public class SmartNewsListBus extends EventBus<SmartNewsEntry> {
    private static final SmartNewsListBus instance = new SmartNewsListBus();

    public final static SmartNewsListBus getInstance() {
        return instance;
    }
}
