package com.fenvitor.player.library.ui.engine.views.chat;

/**
 * A Facebook page the signed-in user manages (Graph me/accounts): the chat can post as that page.
 */
public class ChatProfileAccount {

    private final String id;
    private final String name;
    private final String accessToken;

    public ChatProfileAccount(String id, String name, String accessToken) {
        this.id = id;
        this.name = name;
        this.accessToken = accessToken;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
