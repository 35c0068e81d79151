/*
 * Holds the system AudioManager and an optional audio ContentObserver for one player view; clean()
 * unregisters the observer if one is set and drops the player reference.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;

public class PlayerViewAudioUtil {
    private PlayerView playerView;
    private ContentObserver audioContentObserver;
    private AudioManager audioManager;

    public PlayerViewAudioUtil(PlayerView playerView) {
        this.playerView = playerView;
        this.audioManager = (AudioManager) this.playerView.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Unregisters through playerView's context, so it has to run before playerView is cleared.
     */
    public void clean() {
        if (audioContentObserver != null) {
            playerView.getContext().getContentResolver()
                    .unregisterContentObserver(audioContentObserver);
            audioContentObserver = null;
        }
        playerView = null;
    }
}
