/*
 * Wraps an action string. The checks match exactly pause or play, so any other value is neither,
 * and a null action throws on either check.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

public class UpdateAdStateEvent {

    private String action;

    public UpdateAdStateEvent(String action) {
        setAction(action);

    }

    public String getAction() {
        return action;
    }


    public boolean isActionPause() {
        return action.equals("pause");
    }

    public boolean isActionPlay() {
        return action.equals("play");
    }

    public void setAction(String action) {
        this.action = action;
    }

}
