/*
 * A station entry for the sectioned selector: the name goes to the parent element, the id is
 * fixed, and the image can be set later.
 */
package com.fenvitor.player.library.ui.engine.layouts;

/**
 * A station row of the sectioned station selector
 */
public class StationSectionInfo extends StationSectionElement {

    /**
     * Set once in the constructor; unlike the image, it cannot change.
     */
    private final String id;
    private String image;

    public StationSectionInfo(String id, String name) {
        super(name);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
