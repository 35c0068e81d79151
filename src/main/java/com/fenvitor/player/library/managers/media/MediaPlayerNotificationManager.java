/*
 * Keeps a foreground-service notification in step with playback. The constructor subscribes to
 * PlayerManager entry events and progress events. A STARTED entry builds a notification from a
 * custom RemoteViews layout and puts the service in the foreground. A null entry or a paused,
 * error, ended or stopped state removes it and drops the builder. Progress events rebuild the
 * layout and re-post it under the same id, but only while a builder is ready and the value has
 * changed. The synchronized show, progress and dismiss methods share builder, builderReady,
 * lastPosition and stream, and init replaces the singleton after the old instance has released its
 * subscriptions and receiver.
 */
package com.fenvitor.player.library.managers.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Media player notification is present handling class. Used for audio playing when app in background.
 * */
public class MediaPlayerNotificationManager {

    private static final String LOG_TAG = MediaPlayerNotificationManager.class.getSimpleName();
    private static final int NOTIFICATION_ID = 1;

    /**
     * Singleton instance access
     */
    private static MediaPlayerNotificationManager instance;
    /**
     * Derived from the package name. The same string is the action of the play-button broadcast in
     * createRemoteView and of the IntentFilter in showNotification, so the two must stay equal or
     * button taps go unheard.
     */
    private String INTENT_FILTER_NAME_PLAY_RADIO = "";
    private ExoPlayerService service;
    private NotificationCompat.Builder builder;
    private PlayBtnReceiver playBtnReceiver;
    /**
     * Progress value last drawn into the layout, so onPlayProgress can skip rebuilds when nothing
     * changed; showNotification resets it to 0 through createRemoteView(0).
     */
    private int lastPosition = 0;
    /**
     * Gates onPlayProgress. It is set only after startForeground succeeds and is cleared together
     * with builder on dismiss, so progress never touches a null builder.
     */
    private boolean builderReady = false;
    private Subscription subscriptionEvent;
    private Subscription subscriptionProgress;
    private NotificationManager notificationManager;
    private Stream stream;

    private MediaPlayerNotificationManager(ExoPlayerService service) {
        this.service = service;
        this.INTENT_FILTER_NAME_PLAY_RADIO = service.getPackageName() + "_PLAY_RADIO";

        // The switch has no default, so any other state leaves the current notification as it is.
        subscriptionEvent = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent event) {
                if (event.getEntry() == null) {
                    dismissNotification();
                } else {
                    switch (event.getState()) {
                        case STARTED:
                            showNotification(event.getEntry());
                            break;
                        case PAUSED:
                        case ERROR:
                        case END:
                        case STOPPED:
                            dismissNotification();
                            break;
                    }
                }
            }
        });

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        subscriptionProgress = PlayerManager.getInstance().subscribeToProgressEvent(new Action1<ProgressEvent>() {
            @Override
            public void call(ProgressEvent event) {
                onPlayProgress(event.getProgress());
            }
        });
    }


    private static final String TAG = MediaPlayerNotificationManager.class.getSimpleName();

    /**
     * Initializes the media manager
     */
    public static void init(ExoPlayerService context) {
        if (instance != null) {
            instance.clean();
        }
        instance = new MediaPlayerNotificationManager(context);
    }

    /**
     * Needs stream to be set, which showNotification does before calling this. It also records
     * progress as lastPosition as a side effect. Live streams show "-" and the localized live
     * label, while on-demand streams show "/" and the formatted duration.
     */
    private RemoteViews createRemoteView(int progress) {
        lastPosition = progress;

        RemoteViews notificationLayout = new RemoteViews(service.getPackageName(), R.layout.an_player_notification);
        notificationLayout.setImageViewResource(R.id.image, R.drawable.an_player_notification_icon);
        notificationLayout.setTextViewText(R.id.title, stream.getName());

        // progress
        notificationLayout.setTextViewText(R.id.current_time, TimeUtil.formatTime(progress));
        if (!stream.getLive()) {
            notificationLayout.setTextViewText(R.id.separator, "/");
            notificationLayout.setTextViewText(R.id.stream_length, TimeUtil.formatTime(stream.getDuration().longValue()));
        } else {
            notificationLayout.setTextViewText(R.id.separator, "-");
            notificationLayout.setTextViewText(R.id.stream_length, StringsManager.getInstance().getString(R.string.an_live));
        }

        Intent intent = new Intent(INTENT_FILTER_NAME_PLAY_RADIO);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse and update the same
        // broadcast PendingIntent instead of piling up new ones.
        PendingIntent pIntent = PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationLayout.setOnClickPendingIntent(R.id.play_btn, pIntent);

        return notificationLayout;
    }

    /**
     * Shows a static notification with the present stream
     */
    private synchronized void showNotification(Stream stream) {
        Log.d(TAG, "showNotification");

        // No service means nothing can be shown or put in the foreground, so the event is dropped.
        if (service == null) {
            return;
        }

        this.stream = stream;
        int iconResId = R.drawable.an_player_notification_icon;

        Intent notifIntent = new Intent(service, SingleScreenActivity.class);
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Precondition: the stream has a channel and StationManager returns a station for that
        // channel id, otherwise this line throws before anything is shown.
        notifIntent.putExtra(SingleScreenActivity.KEY_STATION_ID,
                StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId());

        PendingIntent contentIntent = PendingIntent.getActivity(
                service,
                0,
                notifIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The receiver is registered once per instance and stays registered across show and
        // dismiss cycles; only clean unregisters it.
        if (playBtnReceiver == null) {
            playBtnReceiver = new PlayBtnReceiver();
            IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_NAME_PLAY_RADIO);
            service.registerReceiver(playBtnReceiver, intentFilter);
        }

        String name = ApplicationManager.getInstance().getMediaChannelId();
        builder = new NotificationCompat.Builder(service, name);

        builder.setSmallIcon(iconResId);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);
        builder.setContent(createRemoteView(0));
        builder.setTicker(service.getString(R.string.app_name));

        // The same NOTIFICATION_ID is used by onPlayProgress, so later notify calls replace this
        // notification instead of adding a second one.
        service.startForeground(NOTIFICATION_ID, builder.build());

        builderReady = true;
    }

    /**
     * Progress update.
     */
    private synchronized void onPlayProgress(int progress) {
        if (!builderReady) {
            return;
        }
        // Example: with lastPosition 5, events 5, 5, 6 cause one rebuild, for 6.
        if (progress != lastPosition) {
            try {
                builder.setContent(createRemoteView(progress));
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the media present notification
     */
    private synchronized void dismissNotification() {
        Log.d(LOG_TAG, "dismissNotification");
        if (service != null) {
            service.stopForeground(true);
        }

        builderReady = false;
        // Dropping the builder makes the next STARTED event build a fresh notification for the new
        // entry.
        builder = null;
    }

    /**
     * Called only from init on the instance being replaced. The IllegalArgumentException is caught
     * so a receiver that was never or is no longer registered does not stop the replacement.
     */
    private void clean() {
        if (subscriptionEvent != null) {
            subscriptionEvent.unsubscribe();
            subscriptionEvent = null;
        }

        if (subscriptionProgress != null) {
            subscriptionProgress.unsubscribe();
            subscriptionProgress = null;
        }

        if (playBtnReceiver != null) {
            try {
                service.unregisterReceiver(playBtnReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "receiver already unregistered", e);
            }
            playBtnReceiver = null;
        }
    }

    /**
     * Any broadcast with the play-radio action reaches onReceive and pauses PlayerManager,
     * whatever the intent carries.
     */
    private class PlayBtnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "onReceive");
            PlayerManager.getInstance().pause();
        }
    }
}
