/*
 * Shared event bus for PhotoGallery values: gallery grid cells post the tapped gallery here, and
 * the gallery list view subscribes to open it.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.PhotoGallery;

public class PhotoGalleryListBus extends EventBus<PhotoGallery> {

    private final static PhotoGalleryListBus instance = new PhotoGalleryListBus();

    public final static PhotoGalleryListBus getInstance() {
        return instance;
    }
}
