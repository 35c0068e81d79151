/*
 * A mutable station entry for the directory lists. The constructor text goes to
 * StationDirectoryElement unchanged. The station's id, name, logo, favourite and recent flags, and
 * the two timestamps are filled in later through setters; until then they stay null, false or
 * zero.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.view.View;

/**
 * A station row of the station directory (all, favourite and recent lists)
 */
public class StationDirectoryInfo extends StationDirectoryElement {

    private String id;
    private String name;
    private String logo;
    private boolean favourite;
    private boolean recent;
    private long recentTimestamp;
    private long favouriteTimestamp;

    /**
     * The text given here can differ from the name set later, because the parent element keeps its
     * own copy of it.
     */
    public StationDirectoryInfo(String text) {
        super(text);
    }

    @Override
    public void bindView(View view) {

    }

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public void setRecentTimestamp(long recentTimestamp) {
        this.recentTimestamp = recentTimestamp;
    }

    public void setFavouriteTimestamp(long favouriteTimestamp) {
        this.favouriteTimestamp = favouriteTimestamp;
    }
}
