/*
 * Coordinates playback for one selected station, sending each play, pause, stop and seek either to
 * a local player that listens on an action stream or to a Google Cast receiver, depending on the
 * current playback location. State goes out through Rx subjects. The latest entry event (a stream
 * plus its state) is replayed to late subscribers, while progress, track data, sleep-timer, alarm
 * and live-schedule events reach only current subscribers. One instance, created by initialize,
 * subscribes to the station's channel list and live schedule so the current entry is kept or
 * replaced when the backend changes. Cast session callbacks, media-route callbacks and a car
 * broadcast all rewrite the playback location, and the last one to fire wins.
 */
package com.fenvitor.player.library.managers.media;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.player.AlarmReceiver;
import com.fenvitor.player.library.ui.engine.views.player.AlarmState;
import com.fenvitor.player.library.ui.engine.views.station.OpenHtmlBus;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Registered as a RemoteMediaClient listener in loadRemoteMedia; of its callbacks only
 * onStatusUpdated acts, turning the receiver's player state into entry events for the current
 * entry.
 */
public class PlayerManager implements RemoteMediaClient.Listener {

    //region FIELDS

    private static final String TAG = PlayerManager.class.getSimpleName();
    /**
     * Matched against the lower-cased end of a stream URL in play; such URLs are resolved to a
     * working URL on an IO thread before anything plays.
     */
    private static final String PLS_EXT = ".pls";

    /**
     * Prefix of the preference key that stores progress per stream id; for the id "abc" the key is
     * "last_progress_abc".
     */
    private static final String KEY_LAST_PROGRESS = "last_progress_";

    /**
     * Latest accepted entry event. updateEntry stores only events whose entry is non-null, and
     * isPlaying, isStreamPlaying and isStreamPaused all read their state from here.
     */
    private EntryEvent lastEvent;
    /**
     * Shared view of entryEventSubject observed on the computation scheduler; replay(1) with
     * autoConnect connects on the first subscriber and hands each later subscriber the latest
     * event.
     */
    private Observable<EntryEvent> entryEventObservable;
    /**
     * Holds only its most recent event, so a subscriber that joins after a state change still
     * receives the current entry.
     */
    private Subject<EntryEvent, EntryEvent> entryEventSubject;
    /**
     * Commands for the local player (play, pause, seek, recording); a PLAY with a null stream is
     * how stop is sent locally.
     */
    private Subject<EntryAction, EntryAction> entryActionSubject;
    private Subject<ProgressEvent, ProgressEvent> progressEventSubject;
    private Subject<TrackDataEvent, TrackDataEvent> trackDataEventSubject;
    private Subject<SleepTimerDataEvent, SleepTimerDataEvent> sleepTimerDataEventSubject;
    private Subject<AlarmDataEvent, AlarmDataEvent> alarmDateEventSubject;
    private Subject<LiveScheduleEvent, LiveScheduleEvent> liveScheduleEventSubject;

    private MediaRouteSelector mediaRouteSelector;
    private MediaRouter mediaRouter;

    private CastSession castSession;
    private CastContext castContext;

    private SessionManagerListener<CastSession> castSessionSessionManagerListener;
    private RemoteMediaClient.ProgressListener castProgressListener;

    private Subscription channelsSubscription = null;
    private Subscription liveScheduleSubscription = null;

    /**
     * Station whose channels and live schedule are currently subscribed; null until initStation
     * first runs.
     */
    private String stationId = null;

    private Handler mainHandler;
    private Subscription sleepTimerSubscription;

    /**
     * Replaced as a whole by handleAlarm and read when the alarm fires in playAlarmStream.
     */
    private AlarmState alarmState = new AlarmState();
    /**
     * Elapsed-realtime instant when cast playback started; 0 means none recorded, and then emitted
     * events carry a duration of 0.
     */
    private long playStartTime = 0;
    private Stream lastStream = null; // last stream that was instructed to play
    /**
     * First live stream found among the first streams of the channels; supplies the fallback name
     * for live-schedule updates.
     */
    private Stream liveStream = null;
    private SharedPreferences sharedPreferences;
    /**
     * Starts LOCAL and is overwritten by media-route callbacks, cast session callbacks and the car
     * broadcast receiver.
     */
    private PlaybackLocation playbackLocation = PlaybackLocation.LOCAL;

    private EntryPlayer entryPlayer;

    // last progress of the stream
    private int lastProgress;

    private Context context;

    /**
     * Null until initialize runs, so getInstance returns null before that.
     */
    private static PlayerManager instance;

    /**
     * Appended to a stream id so the ad-full copy has its own identity; stored progress and event
     * dedup then treat it as a separate stream.
     */
    private static final String AD_FULL_STREAM_SUFFIX = "_adFull_stream";

    public enum PlaybackLocation {
        LOCAL, CAST, CAR
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    @Override
    public void onAdBreakStatusUpdated() {
        // no op
    }

    @Override
    public void onMetadataUpdated() {
        // no op
    }

    @Override
    public void onPreloadStatusUpdated() {
        // no op
    }

    @Override
    public void onQueueStatusUpdated() {
        // no op
    }

    @Override
    public void onStatusUpdated() {
        // Maps the receiver's player state onto the last entry; any other state produces no event.
        // updateEntry drops an event whose entry already has that state, so repeated status
        // callbacks do not re-emit.
        switch (castSession.getRemoteMediaClient().getPlayerState()) {
            case MediaStatus.PLAYER_STATE_BUFFERING:
                getInstance().updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.PREPARING, 0));
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                getInstance().updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.PAUSED, 0));
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                getInstance().updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.STARTED, 0));
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                getInstance().updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.NONE, 0));
                break;
        }
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        // no op
    }

    //endregion

    //region CONSTRUCTOR

    private PlayerManager(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // init reads context and posts to mainHandler, so both must be assigned before it runs.
        init();
    }

    /**
     * stationId must be non-null, since it is compared with equalsIgnoreCase. Playback stops when
     * the current entry's channel maps to no station or to a different one.
     */
    public void initStation(String stationId) {
        Log.d(TAG, "Init player manager for station:" + stationId);
        if (lastEvent != null && lastEvent.getEntry() != null) {
            Station station = StationManager.getInstance()
                    .getStationForChannel(lastEvent.getEntry().getChannel().getId());

            // if new station does not contain current stream we need to stop it
            if (station == null || !station.getId().equals(stationId)) {
                Log.d(TAG, "Station changed. Stop stream" + stationId);
                stop();
            }
        }
        // Check if we are already subbed on the channels for this station
        if (stationId.equalsIgnoreCase(this.stationId)) {
            // Same station, ignoring case: the existing channel and schedule subscriptions stay
            // active and nothing is resubscribed.
            return;
        }

        // The requested station is different than the last one.
        // We have to unsubscribe from channels and live schedule
        cleanSubscriptions();

        // Set before subscribing so the channel callback and detectLiveStream already use the new
        // id.
        this.stationId = stationId;

        final PlayerManager manager = this;
        // Each channel-list update first reconciles the current entry and then refreshes
        // liveStream.
        channelsSubscription = ChannelsManager.getInstance().subscribeToChannels(this.stationId, channels -> {
            manager.updateChannels(channels);
            manager.detectLiveStream(channels);
        });

        liveScheduleSubscription = StationScheduleManager.getInstance().subscribeToLiveSchedule(liveScheduleEvent -> {
            // Schedule updates are ignored while there is no current entry, when it is not live,
            // or when its name already equals the program name.
            if (manager.lastEvent == null || manager.lastEvent.getEntry() == null) {
                return;
            }
            if (!manager.lastEvent.getEntry().getLive() ||
                    manager.lastEvent.getEntry().getName().equals(liveScheduleEvent.getProgramScheduleName())) {
                return; // we compare with same name to avoid the use of live.
            }
            // Covers the case where no channel update has set liveStream yet, by reading the
            // cached channels of stationId.
            if (manager.liveStream == null) {
                manager.detectLiveStream(null);
            }
            // An empty program name falls back to the live stream's name. The chosen name is
            // written into the event and onto the current entry before subscribers are told, so
            // both show the same title.
            String name = TextUtils.isEmpty(liveScheduleEvent.getProgramScheduleName()) ?
                    manager.liveStream.getName() : liveScheduleEvent.getProgramScheduleName();
            liveScheduleEvent.setProgramScheduleName(name);
            manager.lastEvent.getEntry().setName(name);
            manager.liveScheduleEventSubject.onNext(liveScheduleEvent);
        });
    }

    /**
     * Expects a non-empty list whose first channel has at least one stream. It keeps the current
     * entry when its stream still exists; otherwise it stops playback and emits a replacement
     * entry in state NONE.
     */
    private void updateChannels(List<Channel> channels) {
        Log.d(TAG, "Update channels for station:" + stationId);
        // Default choice: the first stream of the first channel, in state NONE.
        EntryEvent event = new EntryEvent(channels.get(0).getStreams().get(0), EntryEvent.State.NONE, 0);

        if (lastEvent != null && lastEvent.getEntry() != null) {
            Stream stream = lastEvent.getEntry();
            Channel selectedChannel = null;

            // Finds the current entry's channel by id in the fresh list.
            for (Channel channel : channels) {
                if (channel.getId().equals(stream.getChannel().getId())) {
                    selectedChannel = channel;
                    break;
                }
            }

            if (selectedChannel != null) {
                // The current stream still exists in its channel, so nothing changes and no event
                // is emitted.
                if (checkIfContainsStream(selectedChannel.getStreams(), stream)) return;
            }

            // Wo don't have stream any more in backend so we need to stop it.
            stop();

            // When the current channel still exists and its first stream is of type CTL, that
            // stream replaces the default as the new entry.
            if (selectedChannel != null && selectedChannel.getStreams().size() > 0 &&
                    selectedChannel.getStreams().get(0).getType() == Stream.TypeEnum.CTL) {
                event = new EntryEvent(selectedChannel.getStreams().get(0), EntryEvent.State.NONE, 0);
            }

            // if stream not found we need to revert to the first stream in the channel
        }

        // updateEntry drops this when the same stream is already current in state NONE.
        updateEntry(event);
    }

    /**
     * Compares ids with case-sensitive equals; an empty list gives false.
     */
    private boolean checkIfContainsStream(List<Stream> streams, Stream streamToSearch) {
        boolean found = false;
        for (Stream st : streams) {
            if (st.getId().equals(streamToSearch.getId())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Checks only the first stream of each channel and keeps the first live one; if none is live,
     * liveStream keeps its earlier value.
     */
    private void detectLiveStream(List<Channel> channels) {
        if (channels == null) {
            channels = ChannelsManager.getInstance().getChannels(stationId);
        }
        for (Channel channel : channels) {
            Stream firstStream = channel.getStreams().get(0);
            if (firstStream.getLive()) {
                liveStream = firstStream;
                break;
            }
        }
    }

    private void init() {
        // All subjects are created before any cast or broadcast callback is registered, because
        // those callbacks emit into them.
        entryEventSubject = ReplaySubject.createWithSize(1);
        entryEventObservable = entryEventSubject.observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation()).replay(1).autoConnect();
        entryActionSubject = PublishSubject.create();
        progressEventSubject = PublishSubject.create();
        trackDataEventSubject = PublishSubject.create();
        sleepTimerDataEventSubject = PublishSubject.create();
        alarmDateEventSubject = PublishSubject.create();
        liveScheduleEventSubject = PublishSubject.create();

        // google cast
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent
                        .categoryForCast(context.getResources().getString(R.string.google_cast_id)))
                .build();

        // If google play services is not available we won't be able to use the remote cast features.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play Services not available. Cast is not possible");
            // Returning here also skips registering the car and Bluetooth receivers below, and
            // castContext and mediaRouter stay null.
            return;
        }

        // MediaRouter and CastContext are set up on the main looper. Any exception there is only
        // logged, and playbackLocation keeps its current value.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaRouter = MediaRouter.getInstance(context);
                    mediaRouter.addCallback(mediaRouteSelector, new MediaRouter.Callback() {
                        @Override
                        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                            // Selecting a cast route switches to CAST at once, possibly before a
                            // session exists; loadRemoteMedia then does nothing while castSession
                            // is null.
                            playbackLocation = PlaybackLocation.CAST;
                            super.onRouteSelected(router, route);
                        }

                        @Override
                        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                            playbackLocation = PlaybackLocation.LOCAL;
                            super.onRouteUnselected(router, route);
                        }

                        @Override
                        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                            // This variant with a reason leaves the location unchanged.
                            super.onRouteUnselected(router, route, reason);
                        }
                    });

                    castContext = CastContext.getSharedInstance(context);
                    // Picks up a session that was already connected when the manager was created.
                    castSession = castContext.getSessionManager().getCurrentCastSession();
                    setupCastListener();
                    castContext.getSessionManager().addSessionManagerListener(
                            castSessionSessionManagerListener, CastSession.class);

                    if (castSession != null && castSession.isConnected()) {
                        playbackLocation = PlaybackLocation.CAST;
                    } else {
                        playbackLocation = PlaybackLocation.LOCAL;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "fatal crash. most likely from play services");
                    e.printStackTrace();
                }

            }
        });

        // android auto
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.google.android.gms.car.media.STATUS");
        BroadcastReceiver BlockerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the value "media_connected" selects CAR; any other value, including a
                // missing extra, sets LOCAL.
                boolean connected = "media_connected".equals(intent.getStringExtra("media_connection_status"));
                Log.d(TAG, "car connection = " + connected);
                if (connected) {
                    playbackLocation = PlaybackLocation.CAR;
                } else {
                    playbackLocation = PlaybackLocation.LOCAL;
                }
            }
        };
        context.registerReceiver(BlockerReceiver, filter);


        // bluetooth handling
        // disconnect the music stream (pause) when you disconnect from bluetooth (car)
        Log.d(TAG, "setup bluetooth");
        BroadcastReceiver btReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "bluetooth onReceive " + intent.getAction());
                // Only ACL disconnects act; connect and disconnect-requested broadcasts are
                // received and logged only. pause() also stops cast playback when the location is
                // CAST.
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    if (isPlaying()) {
                        pause();
                    }
                }
            }
        };

        IntentFilter btFilterDisconnect = new IntentFilter();
        btFilterDisconnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        btFilterDisconnect.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        btFilterDisconnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        context.registerReceiver(btReciver, btFilterDisconnect);
    }

    public static void initialize(Context context) {
        instance = new PlayerManager(context);
    }

    //endregion

    private Observable<String> getUrlForPls(final String url) {

        // Cold observable: the blocking lookup runs again on each subscription, on whatever
        // scheduler the caller picks, and emits Util's result even if it is null.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(Util.findWorkingUrlForPls(url));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Handle the prerool ad data if needed before playing the stream
     *
     * @param stream
     */
    public void triggerPlay(Stream stream) {
        // When the ads manager reports an ad is shown, play is not called here.
        boolean showAd = AdsManager.getInstance().showPrerollAds(stream);
        if (!showAd) {
            play(stream);
        }
    }

    public void playCurrent() {
        // Nothing to replay without a current entry.
        if (lastEvent == null || lastEvent.getEntry() == null) {
            return;
        }
        play(lastEvent.getEntry());
    }

    /**
     * Checks run in this order: premium purchase, then age restriction, then the stream's type. A
     * non-playable stream that is neither HTML nor CTL does nothing.
     */
    public void play(final Stream stream) {

        // no restriction is known before the station screen made the manager (a car plays first)
        RestrictionsManager restrictions = RestrictionsManager.getInstance();
        // Both flags are false when RestrictionsManager has no instance, so playback is not
        // restricted then.
        boolean playStreamRestricted = restrictions != null && restrictions.isPlayRestricted(stream);
        boolean appRestrictionsEnabled =
                restrictions != null && restrictions.hasActiveOption(restrictions.getAppRestriction());
        Log.d(TAG, "play " + playStreamRestricted + " " + appRestrictionsEnabled);

        if (requiresPurchase(stream)) {
            // Stream is restricted only for premium users. We have to open the buy activity
            Intent buyPremiumIntent = new Intent(context, BillingActivity.class);
            buyPremiumIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(buyPremiumIntent);
        } else if (playStreamRestricted && appRestrictionsEnabled) {
            // The stream or channel has age restrictions and we need to prompt the user for credentials.
            Log.d(TAG, "stream is restricted for playing");
            // Reached only when the stream is restricted and the app-level restriction option is
            // active at the same time.
            RestrictionsManager.getInstance().showRestrictionDialog(stream, RestrictionsManager.getInstance().getAppRestriction());
        } else {
            // PLS URLs are resolved first; any other playable stream is announced as NONE and
            // played at once.
            if (Util.isPlayable(stream)) {
                if (stream != null && stream.getUrl() != null &&
                        stream.getUrl().toLowerCase().endsWith(PLS_EXT)) {

                    getUrlForPls(stream.getUrl())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override
                                public void call(String url) {
                                    // A null resolution keeps the original .pls URL and still
                                    // plays it; an error is only logged and nothing plays.
                                    if (url != null) {
                                        stream.setUrl(url);
                                    }
                                    internalPlay(stream);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log.e(TAG, "Could not get correct url", throwable);
                                }
                            });
                } else {
                    updateEntry(new EntryEvent(stream, EntryEvent.State.NONE, 0));
                    internalPlay(stream);
                }
            } else if (stream != null && stream.getType() == Stream.TypeEnum.HTML) {
                // This is an html page that should be displayed instead of a stream
                OpenHtmlBus.getInstance().post(stream.getUrl());
            } else if (stream != null && stream.getType() == Stream.TypeEnum.CTL) {
                // We have to stop the current playing stream
                stop();
                // Stop is sent first, so the CTL entry is announced after playback has ended.
                updateEntry(new EntryEvent(stream, EntryEvent.State.NONE, 0));
            }
        }
    }

    /**
     * "requiresPurchase" means that stream is restricted and we don't have a premium account.
     * If a user has a premium account he can play all streams without restrictions
     *
     * @param stream
     * @return
     */
    private boolean requiresPurchase(Stream stream) {
        // Non-playable streams such as HTML or CTL never prompt a purchase.
        if (!Util.isPlayable(stream)) {
            return false;
        }
        // Premium channels require a purchase when no billing manager exists or the user is not
        // premium.
        if (stream != null && stream.getChannel() != null && stream.getChannel().getPremiumContent()) {
            // The stream is available only for in app paying users
            // no purchase is known before the station screen made the billing manager
            return PlayBillingManager.getInstance() == null || !PlayBillingManager.getInstance().isPremiumUser();
        }
        return false;
    }

    public void playAlarmStream() {

        Stream streamToPlay = alarmState.getStreamToPlay();
        PlayerManager.getInstance().play(streamToPlay);

        // Analytics are recorded only when the alarm holds a stream.
        if (alarmState.getStreamToPlay() != null) {
            AnalyticsManager.getInstance().trackAlarmTriggered(StationManager.getInstance()
                    .getStationForChannel(streamToPlay.getChannel().getId()), streamToPlay.getId(), streamToPlay.getName());
        }

        // remove the alarm state if it is not set to repeat
        if (!alarmState.isRepeat()) {
            // A one-time alarm is disabled after firing, and an empty AlarmDataEvent tells
            // subscribers to refresh.
            alarmState.disable();
            alarmDateEventSubject.onNext(new AlarmDataEvent());
        }
    }

    private void internalPlay(Stream stream) {
        if (stream == null) {
            return;
        }

        // Recorded before routing, so it is set even when a cast load later returns early for lack
        // of a session.
        lastStream = stream;

        // Only live audio streams store their URL under "default_live_url".
        if (stream.getLive() && Util.isAudio(stream)) {
            // For live streams we have to save the last url.
            sharedPreferences.edit().putString("default_live_url", stream.getUrl()).apply();
        }

        if (playbackLocation == PlaybackLocation.CAST) {
            // For the same stream as the current entry, cast resumes at lastProgress in
            // milliseconds, for example 42 s becomes 42000. Otherwise the receiver is stopped
            // through pauseRemoteMedia and the new stream loads from 0.
            if (getLastEvent() != null && getLastEvent().getEntry() != null && getLastEvent().getEntry().getId().equals(stream.getId())) {
                loadRemoteMedia(stream, getLastProgress() * 1000, true);
            } else {
                pauseRemoteMedia();
                loadRemoteMedia(stream, 0, true);
            }
        } else {
            // Local playback: the player listening on entry actions receives PLAY.
            entryActionSubject.onNext(new EntryAction(EntryAction.Action.PLAY, stream));
        }
    }

    public Subscription subscribeToEntryEvents(Action1<EntryEvent> action) {
        // Delivers on the main thread; an error is printed and ends that subscription.
        return entryEventObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    public Subscription subscribeToLiveSchedule(Action1<LiveScheduleEvent> action) {
        return liveScheduleEventSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.d(TAG, "Could not subscribe to live events", error);
                    }
                });
    }

    /**
     * synchronized so callers on cast, Rx and main threads check and replace lastEvent as one
     * step.
     */
    public synchronized void updateEntry(EntryEvent entryEvent) {
        Log.d(TAG, "updateEntry " + entryEvent);
        if (entryEvent.getEntry() == null || isSameEvent(entryEvent)) {
            Log.e(TAG, "Skipping this event: it's repeated or invalid");
            return;
        }

        lastEvent = entryEvent;
        entryEventSubject.onNext(lastEvent);
    }

    /**
     * Duplicate means same state and same id, compared case-sensitively and null-safely by
     * TextUtils.equals. PAUSED for "s1" after PAUSED for "s1" is a duplicate; STARTED for "s1"
     * after PAUSED is not.
     */
    private boolean isSameEvent(EntryEvent entryEvent) {
        return lastEvent != null
                && entryEvent.getState() == lastEvent.getState()
                && TextUtils.equals(entryEvent.getEntry().getId(), lastEvent.getEntry().getId());
    }

    public Subscription subscribeToEntryAction(Action1<EntryAction> action) {
        // No scheduler is applied, so actions run on the thread that calls onNext.
        return entryActionSubject.subscribe(action,
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    public EntryEvent getLastEvent() {
        return lastEvent;
    }

    /**
     * Pause the player
     *
     * @param stream
     */
    public void pause(Stream stream) {
        // On cast this emits PAUSED and sends stop to the receiver, through pauseRemoteMedia.
        if (playbackLocation == PlaybackLocation.CAST) {
            pauseRemoteMedia();
        } else {
            entryActionSubject.onNext(new EntryAction(EntryAction.Action.PAUSE, stream));
        }
    }

    /**
     * Pauses the main player
     */
    public void pause() {
        pause(null);
    }

    /**
     * Stops the player
     */
    public void stop() {
        // On cast, stop behaves exactly like pause.
        if (playbackLocation == PlaybackLocation.CAST) {
            pauseRemoteMedia();
        } else {
            // the player service stops its player on a play with no entry
            entryActionSubject.onNext(new EntryAction(EntryAction.Action.PLAY, null));
        }
    }

    /**
     * Seek function
     *
     * @param seconds
     */
    public void seek(int seconds) {
        if (playbackLocation == PlaybackLocation.CAST) {
            seekRemoteMedia(seconds);
        } else {
            // Seconds go to the local player unchanged; the cast path converts them to
            // milliseconds.
            entryActionSubject.onNext(new EntryAction(EntryAction.Action.SEEK, null, seconds));
        }
    }

    public Subscription subscribeToProgressEvent(Action1<ProgressEvent> action) {
        // No thread switch, and errors are discarded.
        return progressEventSubject
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // no op
                    }
                });
    }

    /**
     * Subscribers are notified before lastProgress is stored; lastProgress updates even when the
     * event has no entry.
     */
    public void updateProgress(ProgressEvent progressEvent) {
        progressEventSubject.onNext(progressEvent);

        this.lastProgress = progressEvent.getProgress();

        // save the last progress to restore it later
        if (progressEvent.getEntry() != null) {
            // Persisted only for events with an entry, keyed by that entry's id.
            sharedPreferences.edit()
                    .putInt(KEY_LAST_PROGRESS + progressEvent.getEntry().getId(),
                            progressEvent.getProgress()).apply();
        }
    }

    public int getLastProgress(Stream stream) {
        // 0 when no progress was ever saved for this stream.
        return sharedPreferences.getInt(KEY_LAST_PROGRESS + stream.getId(), 0);
    }

    public boolean isPlaying() {
        // Only STARTED counts; PREPARING or PAUSED entries are not playing.
        return lastEvent != null && lastEvent.getState() == EntryEvent.State.STARTED;
    }

    /**
     * Check if this stream id is playing now
     *
     * @return
     */
    public boolean isStreamPlaying(String streamId) {
        // Stream ids are compared ignoring case.
        return lastEvent != null && lastEvent.getEntry() != null &&
                lastEvent.getEntry().getId().equalsIgnoreCase(streamId) &&
                lastEvent.getState() == EntryEvent.State.STARTED;
    }

    /**
     * Check if this stream id is on pause now
     *
     * @return
     */
    public boolean isStreamPaused( String streamId) {
        return lastEvent != null && lastEvent.getEntry() != null &&
                lastEvent.getEntry().getId().equalsIgnoreCase(streamId) &&
                lastEvent.getState() == EntryEvent.State.PAUSED;
    }

    public void updateTrackData(TrackDataEvent trackDataEvent) {
        trackDataEventSubject.onNext(trackDataEvent);
    }

    public Subscription subscribeToTrackDataEvent(Action1<TrackDataEvent> action) {
        return trackDataEventSubject
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    public Subscription subscribeToSleepTimer(Action1<SleepTimerDataEvent> action) {
        return sleepTimerDataEventSubject
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // no op
                    }
                });
    }

    public Subscription subscribeToAlarmReceiver(Action1<AlarmDataEvent> action) {
        return alarmDateEventSubject
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // no op
                    }
                });
    }

    /**
     * sleepTimerTime is in minutes; a running timer is cancelled first, so only one counts down at
     * a time.
     */
    public void startSleepTimer(final long sleepTimerTime) {
        if (sleepTimerSubscription != null) {
            sleepTimerSubscription.unsubscribe();
        }
        sleepTimerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long seconds) {
                        return seconds != sleepTimerTime * 60;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long timePassed) {
                        Log.i(TAG, "Sleep timer: timePassed:" + timePassed);
                        SleepTimerDataEvent sleepTimerDataEvent = new SleepTimerDataEvent(sleepTimerTime * 60 - timePassed,
                                SleepTimerDataEvent.Status.progress);
                        sleepTimerDataEventSubject.onNext(sleepTimerDataEvent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, error.getMessage(), error);
                    }
                }, new Action0() {
                    // Runs only on completion; unsubscribing through cancelSleepTimer does not
                    // complete, so no done event or pause follows.
                    @Override
                    public void call() {
                        Log.i(TAG, "Sleep timer has been finished....");
                        SleepTimerDataEvent sleepTimerDataEvent = new SleepTimerDataEvent(0L, SleepTimerDataEvent.Status.done);
                        sleepTimerDataEventSubject.onNext(sleepTimerDataEvent);
                        PlayerManager.getInstance().pause();
                    }
                });
    }

    public void cancelSleepTimer() {
        // Cancelling sends no done event, and playback continues.
        if (sleepTimerSubscription != null) {
            sleepTimerSubscription.unsubscribe();
        }
    }

    public boolean alarmActive() {
        return alarmState != null && alarmState.isEnabled();
    }

    public void handleAlarm(Context context, AlarmState alarmState) {

        this.alarmState = alarmState;

        Intent intent = new Intent(context, AlarmReceiver.class);
        // The receiver gets the alarm stream's URL as this extra.
        intent.putExtra("StreamToPlay",
                alarmState.getStreamToPlayUrl());
        // Request code 0 identifies the one-time alarm; each repeating weekday uses its Calendar
        // day as code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0,
                intent,
                0);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // one PendingIntent a repeat day (request code: the Calendar day; 0: one-time); the alarms set before go first
        for (int calendarDay = Calendar.SUNDAY; calendarDay <= Calendar.SATURDAY; calendarDay++) {
            alarmMgr.cancel(PendingIntent.getBroadcast(context, calendarDay, intent, 0));
        }
        // Cancelling matches intent and request code, so all weekday alarms and the one-time alarm
        // are cleared whatever the previous setting was.
        alarmMgr.cancel(pendingIntent);

        if (alarmState.isEnabled()) {
            if (!alarmState.isRepeat()) {
                // A one-time alarm at the exact stored date; RTC does not wake the device.
                alarmMgr.set(AlarmManager.RTC, alarmState.getAlarmDate().getTimeInMillis(), pendingIntent);
            } else {
                // One week in milliseconds: 1000·60·60·24·7 = 604,800,000, which fits in an int.
                long interval = 1000 * 60 * 60 * 24 * 7;
                for (int calendarDay : alarmState.getRepeatCalendarDays()) {
                    Calendar nextCalendar = (Calendar) alarmState.getAlarmDate().clone();
                    // Moves the date to the given weekday within the calendar's current week,
                    // keeping the time of day. If that instant has already passed, one week is
                    // added, so a passed Monday 07:00 becomes next Monday 07:00.
                    nextCalendar.set(Calendar.DAY_OF_WEEK, calendarDay);
                    if (nextCalendar.getTimeInMillis() < System.currentTimeMillis()) {
                        nextCalendar.add(Calendar.DAY_OF_YEAR, 7);
                    }
                    // Each weekday gets its own request code, so the repeating alarms for
                    // different days exist side by side.
                    alarmMgr.setRepeating(AlarmManager.RTC, nextCalendar.getTimeInMillis(), interval,
                            PendingIntent.getBroadcast(context, calendarDay, intent, 0));
                }
            }
        } else {
            // A disabled alarm stays cancelled and its state is cleared.
            alarmState.disable();
        }
    }

    public AlarmState getAlarmState() {
        return alarmState;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public EntryPlayer getEntryPlayer() {
        return entryPlayer;
    }

    public void setEntryPlayer(EntryPlayer entryPlayer) {
        this.entryPlayer = entryPlayer;
    }

    /**
     * Setup the cast listener
     */
    private void setupCastListener() {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        castSessionSessionManagerListener = new SessionManagerListener<CastSession>() {
            // Ended and both failed callbacks move playback back to local; started and resumed
            // move it to cast; the remaining callbacks only log, except ending.
            @Override
            public void onSessionEnded(CastSession castSession, int i) {
                Log.d(TAG, "cast onSessionEnded");
                onApplicationDisconnected();

            }

            @Override
            public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
                Log.d(TAG, "cast onSessionResumed");
                onApplicationConnected(castSession);
            }

            @Override
            public void onSessionResumeFailed(CastSession castSession, int i) {
                Log.d(TAG, "cast onSessionResumeFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession castSession, String s) {
                Log.d(TAG, "cast onSessionStarted");
                onApplicationConnected(castSession);
            }

            @Override
            public void onSessionStartFailed(CastSession castSession, int i) {
                Log.d(TAG, "cast onSessionStartFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession castSession) {
                Log.d(TAG, "cast onSessionStarting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.d(TAG, "cast onSessionEnding");
                // Stop the remote playback when the session ends
                RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                // Stops the receiver's playback before the session goes away; nothing to stop
                // without a media client.
                if (remoteMediaClient == null) {
                    return;
                }
                remoteMediaClient.stop();
            }

            @Override
            public void onSessionResuming(CastSession castSession, String s) {
                Log.d(TAG, "cast onSessionResuming");
            }

            @Override
            public void onSessionSuspended(CastSession castSession, int i) {
                Log.d(TAG, "cast onSessionSuspended");

            }

            private void onApplicationConnected(CastSession castSession) {

                // Stored for use by loadRemoteMedia, pauseRemoteMedia and seekRemoteMedia.
                PlayerManager.this.castSession = castSession;
                playStartTime = SystemClock.elapsedRealtime();
                // Handover happens only when local playback was STARTED or PREPARING: the local
                // player is paused, then the receiver loads the entry at the last progress in
                // milliseconds.
                if (lastEvent != null && (lastEvent.getState() == EntryEvent.State.STARTED ||
                        lastEvent.getState() == EntryEvent.State.PREPARING)) {
                    entryActionSubject.onNext(new EntryAction(EntryAction.Action.PAUSE, getLastEvent().getEntry()));
                    loadRemoteMedia(getLastEvent().getEntry(), getLastProgress() * 1000, true);
                }
                // Set after loading; loadRemoteMedia does not consult the location, so this order
                // is harmless.
                playbackLocation = PlaybackLocation.CAST;
            }

            private void onApplicationDisconnected() {
                playbackLocation = PlaybackLocation.LOCAL;
                // The local player resumes only if the entry was STARTED; then a PAUSED event
                // carries the milliseconds played on cast, or 0 if no start was recorded.
                if (lastEvent != null && lastEvent.getState() == EntryEvent.State.STARTED) {
                    entryActionSubject.onNext(new EntryAction(EntryAction.Action.PLAY, getLastEvent().getEntry()));
                }
                if (getLastEvent() != null && getLastEvent().getEntry() != null) {
                    updateEntry(new EntryEvent(
                            getLastEvent().getEntry(),
                            EntryEvent.State.PAUSED, playStartTime > 0 ? SystemClock.elapsedRealtime() - playStartTime : 0));
                }
                // Reset so the next cast session measures from its own start.
                playStartTime = 0;
            }
        };
    }

    /**
     * position is in milliseconds. It announces the previous entry as STOPPED and the new one as
     * PREPARING, then loads the stream on the receiver.
     */
    private void loadRemoteMedia(final Stream stream, int position, boolean autoPlay) {
        // Without a session nothing is emitted and nothing loads.
        if (castSession == null) {
            return;
        }

        if (getLastEvent() != null) {
            // Closes out the previous entry as STOPPED with the milliseconds since playStartTime,
            // or 0 when none was recorded.
            updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.STOPPED,
                    playStartTime > 0 ? SystemClock.elapsedRealtime() - playStartTime : 0));
        }
        updateEntry(new EntryEvent(stream, EntryEvent.State.PREPARING, 0));

        // Timing restarts for the stream being loaded.
        playStartTime = SystemClock.elapsedRealtime();

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        // Removing before adding keeps a single registration when the same client is reused.
        remoteMediaClient.removeListener(this);
        remoteMediaClient.addListener(this);

        // The old progress listener is replaced, so only the newest stream reports progress.
        if (castProgressListener != null) {
            remoteMediaClient.removeProgressListener(castProgressListener);
        }
        castProgressListener = new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long progressSeconds, long totalDuration) {
                // Milliseconds become whole seconds, for example 42,500 becomes 42; updates are
                // skipped while the reported duration is not positive.
                if (totalDuration > 0) {
                    updateProgress(new ProgressEvent(stream, (int) (progressSeconds / 1000)));
                }
                Log.d(TAG, "cast progress " + progressSeconds + " " + totalDuration);
            }
        };
        // Progress is requested every 1000 ms.
        remoteMediaClient.addProgressListener(castProgressListener, 1000);

        MediaLoadOptions loadOptions = new MediaLoadOptions.Builder()
                .setAutoplay(autoPlay)
                .setPlayPosition(position)
                .build();
        remoteMediaClient.load(buildMediaInfo(stream), loadOptions);
        // Usually dropped as a duplicate of the PREPARING above, unless a status callback changed
        // the state in between.
        updateEntry(new EntryEvent(stream, EntryEvent.State.PREPARING, 0));
    }

    /**
     * build metadata and the required mediainfo object for chromecast
     *
     * @param s
     * @return
     */
    private MediaInfo buildMediaInfo(Stream s) {
        // Requires the stream to have a channel, whose name becomes the title; the stream's name
        // is the subtitle.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, s.getName());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, s.getChannel().getName());

        if (s.getImage() != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(s.getImage())));
        }

        // Types outside the two groups below keep this default content type.
        String mediaType = "audio/mp3";
        switch (s.getType()) {
            case OPUS:
            case MP3:
            case AAC:
            case VORBIS:
                mediaType = "audio/" + s.getType().toString();
                break;
            case MP4:
            case YOUTUBE:
                mediaType = "video/" + s.getType().toString();
                break;
        }

        MediaInfo mediaInfo =
                new MediaInfo.Builder(s.getUrl())
                        .setStreamType(s.getLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType(mediaType)
                        .setMetadata(movieMetadata)
                        .setStreamDuration(s.getDuration())
                        .build();
        return mediaInfo;
    }

    private void pauseRemoteMedia() {
        // PAUSED is emitted even when there is no session, so the entry's state changes either
        // way.
        if (getLastEvent() != null) {
            updateEntry(new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.PAUSED,
                    playStartTime > 0 ? SystemClock.elapsedRealtime() - playStartTime : 0));
        }
        // Reset so a later PAUSED or STOPPED event reports 0 until a new start is recorded.
        playStartTime = 0;
        if (castSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // The receiver is sent stop, not pause.
        remoteMediaClient.stop();
    }

    private void seekRemoteMedia(int seconds) {
        if (castSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // Seconds to milliseconds, for example 30 becomes 30000.
        remoteMediaClient.seek(seconds * 1000);
    }

    /**
     * If the current stream is live we notify the recorder to start recording it
     */
    public void startRecording() {

        // lastEvent must be non-null here, as it is dereferenced without a check.
        Stream stream = lastEvent.getEntry();

        if (stream != null && stream.getLive()) {
            // No stream is attached; the recorder works from whatever it is currently playing.
            entryActionSubject.onNext(new EntryAction(EntryAction.Action.START_RECORDING, null));

            Station station = null;
            // Without a channel the analytics call receives a null station.
            if (stream.getChannel() != null) {
                station = StationManager.getInstance().getStationForChannel(lastEvent.getEntry().getChannel().getId());
            }
            AnalyticsManager.getInstance().trackRecordingAction(station, lastEvent.getEntry());
        }
    }

    public void stopRecording() {
        // lastEvent must be non-null; only live entries send STOP_RECORDING.
        if (lastEvent.getEntry() != null && lastEvent.getEntry().getLive()) {
            entryActionSubject.onNext(new EntryAction(EntryAction.Action.STOP_RECORDING, null));
        }
    }

    public PlaybackLocation getPlaybackLocation() {
        return playbackLocation;
    }

    public Stream getLastStream() {
        return lastStream;
    }

    private void cleanSubscriptions() {
        if (channelsSubscription != null) {
            channelsSubscription.unsubscribe();
            // Fields are nulled after unsubscribing so a later call does not unsubscribe twice.
            channelsSubscription = null;
        }

        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
    }

    /**
     * Clone stream and replace unique stream id with ADFULL suffix to treat it as individual stream
     * If the ad full url is the same as the stream url returns same stream
     *
     * @param stream
     */
    public Stream createAdFullStream(Stream stream) {
        // getUrlAdFull must be non-null. When both URLs match, the same instance is returned and
        // its id keeps no suffix.
        if (stream.getUrlAdFull().equals(stream.getUrl())) {
            return stream;
        }
        Stream copy = new Stream();
        copy.setUrl(stream.getUrlAdFull());
        copy.setLive(stream.getLive());
        copy.setType(stream.getType());
        // The id gets the suffix, for example "s1" becomes "s1_adFull_stream"; all other fields
        // are copied as they are.
        copy.setId(stream.getId() + AD_FULL_STREAM_SUFFIX);
        copy.setChannel(stream.getChannel());
        copy.setName(stream.getName());
        copy.setDescription(stream.getDescription());
        copy.setImage(stream.getImage());
        copy.setNeedsAuth(stream.getNeedsAuth());
        copy.setPriority(stream.getPriority());
        copy.setShowArtWork(stream.getShowArtWork());
        copy.setSize(stream.getSize());
        copy.setStreamProgramSchedule(stream.getStreamProgramSchedule());
        copy.setCreationTime(stream.getCreationTime());
        copy.setDuration(stream.getDuration());
        return copy;
    }

    public boolean isClonedStream (Stream stream) {
        // Case-sensitive suffix test on the id.
        return (stream.getId().endsWith(AD_FULL_STREAM_SUFFIX));
    }

    /**
     * Strips the suffix from both ids, then compares ignoring case, so "s1_adFull_stream" and "S1"
     * match.
     */
    public boolean streamWithSameIdIgnoreAdfull(String id1, String id2) {
        // Remove adFull suffix if needed for comparision
        id1 = removeAdFullStreamIfNeeded(id1);
        id2 = removeAdFullStreamIfNeeded(id2);
        return id1.equalsIgnoreCase(id2);
    }

    private String removeAdFullStreamIfNeeded(String id) {
        if (id.endsWith(AD_FULL_STREAM_SUFFIX)) {
            // Only one trailing suffix is removed: "a_adFull_stream_adFull_stream" becomes
            // "a_adFull_stream".
            return id.substring(0, id.lastIndexOf(AD_FULL_STREAM_SUFFIX));
        }
        return id;
    }
}
