package com.fenvitor.player.library.ui.engine.views.reporter;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo album of the device (a media store bucket) and its photos.
 */
public class Album {

    private String id;
    private String name;
    /** media store id of the album's cover photo */
    private long coverId;
    private int count = 1;
    private final List<Image> images = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverId(long coverId) {
        this.coverId = coverId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Image> getImages() {
        return images;
    }
}
