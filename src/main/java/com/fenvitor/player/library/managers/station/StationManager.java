/*
 * Loads and caches per-station data from the player API: station details, schedule table, layout,
 * social news and social groups, each as one shared stream per station id. Fetched stations go
 * into a lookup map and their phone numbers go to CTLManager. ChannelsManager, initialized here
 * first, reports each edition's channels through updateChannelToStation so that a channel id can
 * be traced back to its station. The station, layout and social-group caches drop an entry when
 * its fetch fails, so the next call retries; the schedule table and news cache an empty list
 * instead.
 */
package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Schedule;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StationManager {

    private static final String TAG = StationManager.class.getSimpleName();

    private static StationManager instance;

    private ANRetrofit<StationsApi> anRetrofit;

    /**
     * Each entry is built with replay(1).autoConnect, so the request starts with the first
     * subscriber and its result is replayed to later ones.
     */
    private Map<String, Observable<Station>> stationObservables = new HashMap<>();
    private Map<String, Observable<Schedule>> scheduleObservables = new HashMap<>();
    private Map<String, Observable<List<ProgramSchedule>>> scheduleTableObservables = new HashMap<>();
    private Map<String, Observable<UIObject>> layoutObservables = new HashMap<>();
    private Map<String, Observable<List<SocialNews>>> newsObservables = new HashMap<>();
    private Map<String, Observable<List<SocialGroup>>> socialObservables = new HashMap<>();

    /**
     * Channel id to station, including each station's recordings channel; a value is null when the
     * channels arrived before the station was stored.
     */
    private Map<String, Station> channelsMap = new HashMap<>();
    private Map<String, Station> stationsMap = new HashMap<>();

    private boolean devLayout = false;
    /**
     * Read once from resources and sent with every layout request, together with devLayout.
     */
    private final long layoutVersion;


    private StationManager(Context context) {
        // Also replaces any existing ChannelsManager. Its constructor push reaches no edition
        // stream yet, so it does not call back into this instance before the static field is set.
        ChannelsManager.initialize(context);
        anRetrofit = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class)
                .build();
        layoutVersion = context.getResources().getInteger(R.integer.an_cfg_layout_version);
        devLayout = context.getResources().getBoolean(R.bool.an_cfg_layout_dev);
    }

    public static void initialize(Context context) {
        instance = new StationManager(context);
    }

    public static StationManager getInstance() {
        return instance;
    }

    public Observable<Station> getStationObservable(String stationId) {
        Observable<Station> csStationObservable = stationObservables.get(stationId);
        return csStationObservable != null ? csStationObservable : getNewStationObservable(stationId);
    }

    /**
     * Always issues a new request and replaces the cached stream. Results arrive on the
     * computation scheduler, not the main thread. The station is stored under its own id, which
     * can differ from the requested one.
     */
    public Observable<Station> getNewStationObservable(String stationId) {

        Observable<Station> csStationObservable = anRetrofit.getService().getStation(stationId, ProfileManager.getInstance().getCarrier())
                .doOnNext(new Action1<Station>() {
                    @Override
                    public void call(Station station) {
                        Log.d(TAG, "got station " + station.getId() + " with phone:" + station.getPhone());
                        Log.d(TAG, "getNewStationObservable -> set phone for station:" + station.getId() + "-" + station.getPhone());
                        stationsMap.put(station.getId(), station);
                        CTLManager.getInstance().setPhone(station.getId(), station.getPhone());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnError(e -> {
                    Log.e(TAG, "Could not retrieve news for station" + stationId, e);
                    stationObservables.remove(stationId);
                })
                .replay(1)
                .autoConnect();
        stationObservables.put(stationId, csStationObservable);
        return csStationObservable;
    }

    private Observable<List<ProgramSchedule>> getScheduleTableObservable(String stationId) {
        Observable<List<ProgramSchedule>> scheduleTableObservable = scheduleTableObservables.get(stationId);
        if (scheduleTableObservable == null) {
            // Passes null for the two middle arguments and sends the device's default time zone
            // id.
            scheduleTableObservable = anRetrofit.getService()
                    .getScheduleTable(stationId, null, null, TimeZone.getDefault().getID())
                    .doOnNext(scheduleTable -> {
                        Log.d(TAG, "got schedule table");
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> Log.e(TAG, "Could not retrieve schedule table", throwable))
                    .onErrorReturn(throwable -> new LinkedList<>())
                    .replay(1)
                    .autoConnect();

            scheduleTableObservables.put(stationId, scheduleTableObservable);
        }
        return scheduleTableObservable;
    }

    /**
     * Called by ChannelsManager from its edition stream. Each channel id points to the station
     * stored at call time; a station stored later does not update these entries.
     */
    void updateChannelToStation(List<Channel> channels, String stationId) {
        for (Channel channel : channels) {
            channelsMap.put(channel.getId(), stationsMap.get(stationId));
        }
        // and the station's own channel of personal recordings
        channelsMap.put(RecordingsManager.CHANNEL_PREFIX + stationId, stationsMap.get(stationId));
    }

    public Observable<UIObject> getLayout(String stationId) {
        Observable<UIObject> layoutObservable = layoutObservables.get(stationId);
        return (layoutObservable != null) ? layoutObservable : getNewLayout(stationId);
    }

    /**
     * Like getNewStationObservable, this always requests again and replaces the cache entry;
     * results arrive on the computation scheduler.
     */
    public Observable<UIObject> getNewLayout(String stationId) {

        Observable<UIObject> layoutObservable = anRetrofit.getService().getStationView(stationId, layoutVersion, devLayout)
                .map(map -> {
                    try {
                        UIObject firstView = JSONParser.parseJSON(map);
                        validateUIObject(firstView);
                        return firstView;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnalyticsManager.getInstance().trackError(stationId, Event.NameEnum.LAYOUT, "Parse", e);
                        // Wrapping the exception turns a parse or validation failure into a stream
                        // error, after it has been reported to analytics. That error triggers the
                        // cache removal below and reaches subscribers.
                        throw new RuntimeException(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnError(e -> {
                    // drop the failed layout from the cache so the next request retries
                    layoutObservables.remove(stationId);
                })
                .replay(1)
                .autoConnect();
        layoutObservables.put(stationId, layoutObservable);
        return layoutObservable;
    }

    /**
     * Checks run in order and stop at the first failure: params present, typename attribute
     * present, then a typename that UIComponentFactory accepts.
     */
    private void validateUIObject(UIObject firstView) throws Exception {
        if (firstView.getParams() == null) {
            throw new Exception("null params for first view");
        } else if (firstView.getAttributeStringValue("typename", null) == null) {
            throw new Exception("missing typename for first view");
        } else if (!UIComponentFactory.isTypeNameValid(firstView.getAttributeStringValue("typename", null))) {
            throw new Exception("invalid typename for first view");
        }
    }

    /**
     * Errors become an empty list before replay, so a failed fetch is cached as empty.
     */
    Observable<List<SocialNews>> getNews(String stationId) {
        Observable<List<SocialNews>> newsObservable = newsObservables.get(stationId);
        if (newsObservable == null) {
            newsObservable = anRetrofit.getService()
                    .getStationNews(stationId, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(throwable -> {
                        Log.e(TAG, "Error when retrieving news ", throwable);
                        return new LinkedList<>();
                    })
                    .replay(1).autoConnect();
            newsObservables.put(stationId, newsObservable);
        }
        return newsObservable;
    }

    public Subscription subscribeToNews(String stationId, final Action1<List<SocialNews>> onNewsReceived) {
        return getNews(stationId)
                .subscribe(onNewsReceived, throwable -> throwable.printStackTrace());
    }

    Observable<List<SocialGroup>> getSocialItems(String stationId) {

        Log.d(TAG, "getSocialItems " + stationId);
        Observable<List<SocialGroup>> socialItemsObservable = socialObservables.get(stationId);
        if (socialItemsObservable == null) {
            // Order matters here. The cache removal sits before replay, so it runs once per failed
            // request. onErrorReturn comes after replay, so each subscriber gets an empty list
            // instead of the error while the next call builds a new stream.
            socialItemsObservable = anRetrofit.getService().getSocialItems(stationId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> socialObservables.remove(stationId))
                    .replay(1).autoConnect()
                    .doOnError(e -> Log.d(TAG, "error for Social", e))
                    .onErrorReturn(throwable -> {
                        Log.e(TAG, "Error when retrieving social groups ", throwable);
                        return new LinkedList<>();
                    });

            socialObservables.put(stationId, socialItemsObservable);
        }
        return socialItemsObservable;
    }

    public Subscription subscribeToSocialItems(String stationId, final Action1<List<SocialGroup>> onSocialItemsReceived) {
        return getSocialItems(stationId)
                .subscribe(onSocialItemsReceived, throwable -> throwable.printStackTrace());
    }

    public Subscription subscribeToScheduleTable(String stationId, final Action1<List<ProgramSchedule>> onScheduleTableReceived) {
        return getScheduleTableObservable(stationId).subscribe(onScheduleTableReceived, throwable -> {
            Log.e(TAG, "Could not subscribe to program schedule...");
        });
    }

    /**
     * Returns null for unknown channel ids and for channels mapped before their station was
     * stored.
     */
    public Station getStationForChannel(String channelId) {
        return channelsMap.get(channelId);
    }

    public Station getStation(String stationId) {
        return stationsMap.get(stationId);
    }


    /**
     * Keeps any station already stored, such as one fetched by getNewStationObservable. Each given
     * station's phone is still pushed to CTLManager, replacing a phone set by an earlier fetch.
     */
    public void setApplicationStations(List<Station> stations) {
        for (Station station : stations) {
            if (stationsMap.get(station.getId()) == null) {
                stationsMap.put(station.getId(), station);
            }
            Log.d(TAG, "setApplicationStations->set phone for station:" + station.getId() + "-" + station.getPhone());
            CTLManager.getInstance().setPhone(station.getId(), station.getPhone());

        }
    }


    /**
     * Only drops the API client; caches and maps stay with the discarded instance.
     */
    private void cleanInternal() {
        anRetrofit = null;
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

}
