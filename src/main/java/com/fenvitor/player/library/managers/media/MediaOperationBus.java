/*
 * Single shared EventBus for MediaOperation messages, created eagerly when the class loads and
 * returned by getInstance.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.player.library.managers.EventBus;

public class MediaOperationBus extends EventBus<MediaOperation> {
    private static final MediaOperationBus instance = new MediaOperationBus();

    public static final MediaOperationBus getInstance() {
        return instance;
    }
}
