/*
 * Provides one shared event bus for the chat terms-agreement flow. Each event pairs a Type with a
 * FacebookManagerChat.ChatLoginListener. The Type tells whether the terms were opened or agreed
 * to, and whether this happened from a preview or from a list. Both fields can be replaced through
 * setters after the event is built.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;

public class ChatEulaBus extends EventBus<ChatEulaBus.ChatEulaEvent>{
    /**
     * Built once when the class loads.
     */
    private static final ChatEulaBus instance = new ChatEulaBus();

    public static final ChatEulaBus getInstance() {
        return instance;
    }

    public static class ChatEulaEvent {


        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public FacebookManagerChat.ChatLoginListener getListener() {
            return listener;
        }

        public void setListener(FacebookManagerChat.ChatLoginListener listener) {
            this.listener = listener;
        }

        public enum Type {
            OPEN_FROM_PREVIEW,
            OPEN_FROM_LIST,
            AGREE_FROM_PREVIEW,
            AGREE_FROM_LIST,
        }

        private Type type;

        private FacebookManagerChat.ChatLoginListener listener;

        public ChatEulaEvent(Type type, FacebookManagerChat.ChatLoginListener listener) {
            this.type = type;
            this.listener = listener;
        }
    }

}
