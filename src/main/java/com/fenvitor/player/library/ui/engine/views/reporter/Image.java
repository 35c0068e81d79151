package com.fenvitor.player.library.ui.engine.views.reporter;

import android.net.Uri;

/**
 * A photo of the device's media store, with its thumbnail and album.
 */
public class Image {

    private int id;
    private Uri uri;
    private int thumbId;
    private Uri thumbUri;
    private Album album;
    private int moreCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getThumbId() {
        return thumbId;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    /**
     * Number of further photos that a grid cell showing this one stands for ("+N").
     */
    public int getMoreCount() {
        return moreCount;
    }

    public void setMoreCount(int moreCount) {
        this.moreCount = moreCount;
    }
}
