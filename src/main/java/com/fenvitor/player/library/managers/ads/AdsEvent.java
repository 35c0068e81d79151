package com.fenvitor.player.library.managers.ads;

/**
 * An ads state change, posted by the AdsManager to the player views
 */
public class AdsEvent {

    public enum Type {
        CHANGE_STREAM,
        SHOW_INLINE_AUDIO,
        SHOW_INLINE_VIDEO,
        HIDE_INLINE_VIDEO,
        HIDE_PLAYER_ADS,
        SHOW_COMPANION_AD
    }

    private final Type type;

    public AdsEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
