/*
 * Lets a component answer whether it is top-scrollable through isTopScrollable.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

public interface TopScrollable {

    boolean isTopScrollable();
}
