package com.fenvitor.player.library.ui.engine.views.settings;

/**
 * One row of a settings list: a text row (with an arrow, opening something) or a switch row.
 */
public class SettingsItem {

    public enum Type {
        TEXT, SWITCH
    }

    private final Type type;
    private final String primaryText;
    private String secondaryText;
    private int imageRes;
    private String imageUri;
    private String urlString;
    private String id;
    private boolean hideArrow;
    private boolean state;
    private boolean enabled = true;
    private boolean secondary;

    public SettingsItem(Type type, String primaryText) {
        this.type = type;
        this.primaryText = primaryText;
        // switch rows have no navigation arrow
        this.hideArrow = type == Type.SWITCH;
    }

    public Type getType() {
        return type;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHideArrow() {
        return hideArrow;
    }

    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }

    public boolean isState() {
        return state;
    }

    /**
     * @param state the switch state; null (not known yet) is off
     */
    public void setState(Boolean state) {
        this.state = state != null && state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    /**
     * Called when the row showing this item is recycled; a plain item holds nothing to release.
     */
    public void clean() {
    }
}
