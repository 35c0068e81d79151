package com.fenvitor.player.library.ui.engine.layouts;

/**
 * Top menu holder interface
 */

public interface TopMenuHolder {
    /**
     * Contract for a screen hosting a top menu; isTopScrollable gates opening it.
     */
    void closeTopMenu();
    void openTopMenu();
    boolean isTopScrollable();
}
