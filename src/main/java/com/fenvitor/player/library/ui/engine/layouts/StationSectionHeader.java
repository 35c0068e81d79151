/*
 * Header row of the sectioned list, carrying only its name.
 */
package com.fenvitor.player.library.ui.engine.layouts;

class StationSectionHeader extends StationSectionElement {
    public StationSectionHeader(String name) {
        super(name);
    }
}
