/*
 * Holds one string value as a ProgramChannelItem, read back through getValue.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

class StreamHeaderItem extends ProgramChannelItem {

    private String value;

    StreamHeaderItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
