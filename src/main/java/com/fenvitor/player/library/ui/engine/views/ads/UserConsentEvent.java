package com.fenvitor.player.library.ui.engine.views.ads;

/**
 * The user's (GDPR) consent choice for an ads network, carried over the UserConsentBus
 */
public class UserConsentEvent {

    public enum Type {
        AERSERV
    }

    private final Type type;
    private final boolean consent;

    public UserConsentEvent(Type type, boolean consent) {
        this.type = type;
        this.consent = consent;
    }

    public Type getType() {
        return type;
    }

    public boolean isConsent() {
        return consent;
    }
}
