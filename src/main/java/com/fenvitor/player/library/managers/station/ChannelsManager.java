/*
 * Fetches and caches each edition's channel list and single channels, using a stream quality kept
 * in shared preferences. Every edition list stream listens to one subject of Quality values, so
 * each push fetches again, for every edition already requested, with that quality and the carrier
 * from ProfileManager. A non-empty list is stored for lookups and passed to RecordingsManager and
 * StationManager, which must have instances by the time channels arrive. A push goes through at
 * once while the player plays, while the app is visible or on the first request; otherwise it
 * waits until the app becomes visible.
 */
package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class ChannelsManager {

    private static final String TAG = ChannelsManager.class.getSimpleName();

    /**
     * Holds Quality.name(); a stored name that matches no constant makes Quality.valueOf throw in
     * the constructor.
     */
    private static final String KEY_QUALITY = "quality";
    private static final int FIRST_PAGE = 0;

    private static ChannelsManager instance;

    private ANRetrofit<StationsApi> anRetrofit;

    private Map<String, Observable<List<Channel>>> channelListObservables = new HashMap<>();
    /**
     * First-page channel streams keyed by channel id only, so the edition and the page size are
     * not part of the key.
     */
    private Map<String, Observable<Channel>> channelsObservables = new HashMap<String, Observable<Channel>>();

    /**
     * Last non-empty list per edition; channelMap below indexes channels from all editions, and a
     * later edition overwrites an equal id.
     */
    private Map<String, List<Channel>> channelsMap = new HashMap<>();
    private Map<String, Channel> channelMap = new HashMap<>();

    private Subscription subscription;
    private ReplaySubject<Quality> updateSubject;
    private boolean updateRequested = false;
    /**
     * Lets the first update through even while the app is hidden and nothing plays; it is cleared
     * by the first push or the first stored list.
     */
    private boolean firstRequest = true;

    private Quality quality;
    private SharedPreferences sharedPreferences;

    private ChannelsManager(Context context) {
        sharedPreferences = context.getSharedPreferences(ChannelsManager.class.getSimpleName(), Context.MODE_PRIVATE);
        String qualityName = sharedPreferences.getString(KEY_QUALITY, Quality.High.name());
        quality = Quality.valueOf(qualityName);
        anRetrofit = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class)
                .build();

        // Must exist before updateChannels runs at the end of the constructor; the argument only
        // sizes the initial buffer, so every quality pushed is kept and replayed to each new
        // edition stream.
        updateSubject = ReplaySubject.create(1);
        subscription = AppStateManager.getInstance().getAppVisibleObservable()
                .subscribe(value -> {
                            if (value) {
                                if (updateRequested) {
                                    updateRequested = false;
                                    Log.d(TAG, "do update on app visible");
                                    updateSubject.onNext(quality);
                                }
                            }
                        }, e -> e.printStackTrace()
                );

        // With firstRequest still true, this pushes the stored quality at once when PlayerManager
        // has an instance.
        updateChannels();

    }

    public static void initialize(Context context) {
        instance = new ChannelsManager(context);
    }

    public static ChannelsManager getInstance() {
        return instance;
    }

    /**
     * Pages other than the first always hit the network. A cached first page keeps the quality and
     * carrier it was built with until setQuality clears the cache, and autoConnect keeps it
     * connected after the first subscriber, replaying the channel to later ones.
     */
    private Observable<Channel> getChannelObservable(String editionId, String channelId, int page, int pageSize) {
        Observable<Channel> channelObservable = null;
        // only the first page is cached
        if (page == FIRST_PAGE) {
            channelObservable = channelsObservables.get(channelId);
        }
        if (channelObservable == null) {
            channelObservable = anRetrofit.getService()
                    .getChannel(editionId, channelId, quality.name(), ProfileManager.getInstance().getCarrier(), page, pageSize)
                    .doOnNext(channel -> {
                        Log.d(TAG, "got channel ");
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {
                        // Only drops the cache entry, so the next call fetches again; current
                        // subscribers still get the error.
                        if (page == FIRST_PAGE) {
                            channelsObservables.remove(channelId);
                        }
                    })
                    .replay(1)
                    .autoConnect();

            if (page == FIRST_PAGE) {
                channelsObservables.put(channelId, channelObservable);
            }
        }
        return channelObservable;
    }

    /**
     * Subscribes and delivers on the io scheduler, so callers' callbacks do not run on the main
     * thread.
     */
    public Observable<Void> getDownloadedPodcastObservable(String stationId, String podcastId) {
        return anRetrofit.getService()
                .addDownloadedPodcast(stationId, podcastId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    public Observable<Void> getDeleteDownloadedPodcastObservable(String stationId, String podcastId) {
        return anRetrofit.getService()
                .deleteDownloadedPodcast(stationId, podcastId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Each quality pushed triggers a fetch. A failed fetch becomes an empty list, which is logged
     * but never stored, and subscribeToChannels does not pass it on.
     */
    public Observable<List<Channel>> getObservable(String editionId) {
        Observable<List<Channel>> listObservable = channelListObservables.get(editionId);
        if (listObservable == null) {
            listObservable = updateSubject.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(qualityUpdated -> {
                        Log.d(TAG, "get channels from server for " + editionId);
                        return anRetrofit.getService()
                                .getChannels(editionId, qualityUpdated.name(), ProfileManager.getInstance().getCarrier())
                                .onErrorReturn(throwable -> {
                                    Log.e(TAG, "Error when retrieving channels for station: " + editionId, throwable);
                                    return new LinkedList<Channel>();
                                });
                    })
                    .doOnNext(channels -> {
                        if (channels == null || channels.size() == 0) {
                            Log.d(TAG, "Channels are null or empty for " + editionId);
                        } else {
                            Log.d(TAG, "got " + channels.size() + " channels for " + editionId);
                            setupChannels(channels, editionId);
                        }
                    })
                    .replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // This no-op subscription is never unsubscribed, so refCount never drops to zero and
            // the edition keeps fetching and storing channels on every push even when no caller
            // subscribes.
            listObservable.subscribe(channels -> {

                    }, throwable -> {
                        throwable.printStackTrace();
                    }
            );
            channelListObservables.put(editionId, listObservable);
        }
        return listObservable;
    }

    /**
     * Runs inside the edition stream on the io scheduler. The recordings stream requested here is
     * not used further.
     */
    private void setupChannels(List<Channel> channels, String stationId) {
        channelsMap.put(stationId, channels);
        for (Channel channel : channels) {
            channelMap.put(channel.getId(), channel);
        }
        RecordingsManager.getInstance().getRecordingsObservable(stationId);
        firstRequest = false;
        // StationManager maps each channel id to whatever station it has already stored under
        // stationId.
        StationManager.getInstance().updateChannelToStation(channels, stationId);
    }

    public Subscription subscribeToChannels(String editionId, final Action1<List<Channel>> onChannelsReceived) {

        // Drops empty lists from failed fetches, so the callback only sees non-empty lists.
        return getObservable(editionId)
                .filter(it -> it != null && it.size() > 0)
                .subscribe(onChannelsReceived, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public Subscription subscribeToChannel(String editionId, String channelId, int page, int pageSize, final Action1<Channel> onChannelReceived) {
        return getChannelObservable(editionId, channelId, page, pageSize)
                .subscribe(onChannelReceived, throwable -> throwable.printStackTrace());
    }

    /**
     * Does nothing, not even setting the deferred flag, while PlayerManager has no instance.
     */
    public void updateChannels() {
        if (PlayerManager.getInstance() != null) {
            // Example: on the first call, with the app hidden and nothing playing, firstRequest
            // still lets the push through; later calls in that state set updateRequested instead.
            if (PlayerManager.getInstance().isPlaying() || AppStateManager.getInstance().isAppVisibile() || firstRequest) {
                firstRequest = false;
                updateSubject.onNext(quality);
            } else {
                // deferred until the app becomes visible
                updateRequested = true;
            }
        }
    }

    /**
     * Acts only when the edition already has a list stream, but the push reaches every edition
     * stream, not just this one.
     */
    public void updateChannels(String editionId) {
        if (channelListObservables != null && channelListObservables.get(editionId) != null) {
            updateChannels();
        }
    }

    /**
     * Clears only the first-page channel cache; edition lists fetch again through updateChannels,
     * which may be deferred while the app is hidden. apply writes the preference asynchronously.
     */
    public void setQuality(Quality quality) {
        this.quality = quality;
        channelsObservables.clear();
        sharedPreferences.edit().putString(KEY_QUALITY, quality.name()).apply();
        updateChannels();
    }

    public Quality getQuality() {
        return quality;
    }

    public List<Channel> getChannels(String stationId) {
        return channelsMap.get(stationId);
    }

    /**
     * Checks only the first stream of each channel and returns the first live one in list order,
     * or null when no list is stored or none is live.
     */
    public Stream getLiveStream(String editionId) {
        List<Channel> channelList = getChannels(editionId);
        if (channelList != null) {
            for (Channel channel : channelList) {
                Stream stream = channel.getStreams().get(0);
                if (stream.getLive()) {
                    return stream;
                }
            }
        }

        return null;
    }


    /**
     * Unsubscribes the visibility callback and drops the API client and the instance; caches and
     * edition streams stay as they are.
     */
    public void cleanInternal() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        anRetrofit = null;
        instance = null;
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    /**
     * Constant names are stored in preferences and sent to the server, so renaming one affects
     * both.
     */
    public enum Quality {
        High,
        Med,
        Low
    }

    /**
     * Linear search over every stored edition; with duplicate ids, the first found in map
     * iteration order wins.
     */
    public Stream getStream(String streamId) {
        for (List<Channel> channels : channelsMap.values()) {
            for (Channel channel : channels) {
                for (Stream stream : channel.getStreams()) {
                    if (stream.getId().equals(streamId)) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    public Channel getChannel(String channelId) {
        return channelMap.get(channelId);
    }

}
