/*
 * Defines one shared event bus for the SMS-authentication flow. Each event carries only a Type,
 * either OPEN_VIEW or START_AUTH, which is fixed when the event is built.
 */
package com.fenvitor.player.library.ui.engine.views.auth;

import com.fenvitor.player.library.managers.EventBus;

public class FirebaseAuthSmsBus extends EventBus<FirebaseAuthSmsBus.FirebaseAuthSmsEvent> {

    /**
     * Created once when the class loads, so getInstance always returns this same bus.
     */
    private static final FirebaseAuthSmsBus instance = new FirebaseAuthSmsBus();

    public static final FirebaseAuthSmsBus getInstance() {
        return instance;
    }

    public static class FirebaseAuthSmsEvent {

        public enum Type {
            OPEN_VIEW,
            START_AUTH,
        }

        private Type type;

        public Type getType() {
            return type;
        }

        public FirebaseAuthSmsEvent(Type type) {
            this.type = type;
        }
    }


}
