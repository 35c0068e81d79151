package com.fenvitor.player.library.ui.engine.views.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvitor.player.library.managers.media.PlayerManager;

/**
 * Fired by AlarmManager at the alarm time (scheduled by PlayerManager.handleAlarm): plays the alarm stream.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "alarm for " + intent.getStringExtra("StreamToPlay"));
        PlayerManager playerManager = PlayerManager.getInstance();
        if (playerManager != null) {
            if (playerManager.alarmActive()) {
                playerManager.playAlarmStream();
            }
        } else {
            // the app is not running (the alarm state lives in memory): open it
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }
}
