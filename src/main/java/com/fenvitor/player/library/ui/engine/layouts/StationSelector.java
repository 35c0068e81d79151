/*
 * Declares one call to display the station selector.
 */
package com.fenvitor.player.library.ui.engine.layouts;

public interface StationSelector {
    void showStationSelector();
}
