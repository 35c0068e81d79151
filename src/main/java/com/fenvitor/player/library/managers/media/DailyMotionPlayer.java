/*
 * Drives a Dailymotion web player, obtained from VideoUtils, as an EntryPlayer. The constructor
 * registers itself as the web player's event listener, subscribes to full-screen status changes
 * and loads the entry URL. onEvent maps the web player's named events to the base play-state
 * callbacks, and stop unsubscribes and mutes further events.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.playerlibrary.model.Stream;
import com.dailymotion.android.player.sdk.PlayerWebView;

import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;

public class DailyMotionPlayer extends EntryPlayer implements PlayerWebView.EventListener {

    private boolean stopped = false;
    private Subscription subscription = null;
    private boolean fullScreenStatus = false;


    public DailyMotionPlayer(Context context, Stream entry) {
        super(context, entry);
        // Registers this instance as the event listener of the web player that VideoUtils returns.
        VideoUtils.getInstance().getDMPlayer().setEventListener(this);
        // Keeps the last full-screen status and mirrors it into the web player's full-screen
        // button.
        subscription = FullScreenStatusBus.getInstance().observe().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean status) {
                fullScreenStatus = status;
                VideoUtils.getInstance().getDMPlayer().setFullscreenButton(fullScreenStatus);
            }
        });
        preparePlayer();
    }

    private void preparePlayer() {
        onPlayPrepare();
        //load current url
        VideoUtils.getInstance().getDMPlayer().load(entry.getUrl());
    }

    @Override
    public void play() {
        VideoUtils.getInstance().getDMPlayer().play();
    }

    @Override
    public void pause() {
        VideoUtils.getInstance().getDMPlayer().pause();
    }

    @Override
    public void stop() {
        stopped = true;
        VideoUtils.getInstance().getDMPlayer().pause();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        onPlayStop();
    }

    @Override
    protected long getProgress() {
        return VideoUtils.getInstance().getDMPlayer().getPosition();
    }

    @Override
    protected void seekToPosition(int seconds) {
        VideoUtils.getInstance().getDMPlayer().seek(seconds);
    }

    @Override
    public void onEvent(String s, HashMap<String, String> map) {
        // Events after stop() are dropped.
        if (stopped) return;
        // timeupdate events are skipped entirely, including logging.
        if (!s.equals("timeupdate")) {
            Log.d(TAG, "onEvent " + s + " " + map);
            if (s.equals("playing")) {
                onPlayStart();
            } else if (s.equals("pause")) {
                onPlayPause();
            } else if (s.equals("end")) {
                onPlayEnd();
            } else if (s.equals("fullscreen_toggle_requested")) {
                // Requests the opposite of the last full-screen status received from
                // FullScreenStatusBus.
                FullScreenRequestBus.getInstance().post(!fullScreenStatus);
            }
        }
    }
}
