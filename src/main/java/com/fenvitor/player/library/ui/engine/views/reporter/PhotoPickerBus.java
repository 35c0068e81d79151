/*
 * Holds one EventBus instance, created at class load, through which the picker adapters post
 * clicked images or albums.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Simple bus to send photo click
 */
public class PhotoPickerBus extends EventBus<Object>
{
    private static final PhotoPickerBus instance = new PhotoPickerBus();
    public static final PhotoPickerBus getInstance()
    {
        return instance;
    }
}
