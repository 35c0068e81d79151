/*
 * Base for sectioned station list rows, holding the display name given at construction.
 */
package com.fenvitor.player.library.ui.engine.layouts;

public abstract class StationSectionElement {
    protected String name;

    public String getName() {
        return name;
    }

    public StationSectionElement(String name) {
        this.name = name;
    }
}
