/*
 * Manages every ad shown by the player: it downloads each station's ad configuration, preloads
 * interstitial, rewarded and VAST ads through several ad SDKs, places banners into host views, and
 * shows triggered ads when playback starts, pauses or ends, or when a station is selected. The
 * singleton built by initialize() listens to player entry events, app visibility and application
 * settings from its constructor onward. getStationConfig caches a station's config in
 * stationAdConfigMap, and setupStationConfigs must run afterwards to read it, start the SDKs, map
 * configs to triggers in triggeredAds and preload ad objects into loadedAdsMap. playTriggeredAd
 * and the rewarded flow later take those preloaded objects back out by config id. Interstitial
 * frequency is limited by an install-time grace period and a minimum gap since the last
 * interstitial, both kept in SharedPreferences.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aerserv.sdk.AerServAd;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.aerserv.sdk.AerServSettings;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.MediaAdsPlayer;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.AerservUserConsentDialogFragment;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdEvent;
import com.fenvitor.player.library.ui.engine.views.ads.UserConsentBus;
import com.fenvitor.player.library.ui.engine.views.ads.UserConsentEvent;
import com.fenvitor.player.library.ui.engine.views.station.TabChangedBus;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AdsApi;
import com.fenvitor.playerlibrary.model.AdmobInterstitialConfig;
import com.fenvitor.playerlibrary.model.AdmobRewardedConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;
import com.fenvitor.playerlibrary.model.AerServInterstitialConfig;
import com.fenvitor.playerlibrary.model.AerServRewardedConfig;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.BannerAdConfig;
import com.fenvitor.playerlibrary.model.DFPInterstitialConfig;
import com.fenvitor.playerlibrary.model.DFPVastConfig;
import com.fenvitor.playerlibrary.model.EmbeddedAdConfig;
import com.fenvitor.playerlibrary.model.FacebookInterstitialConfig;
import com.fenvitor.playerlibrary.model.FacebookRewardedConfig;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.MopubBannerConfig;
import com.fenvitor.playerlibrary.model.MopubInterstitialConfig;
import com.fenvitor.playerlibrary.model.MopubNativeConfig;
import com.fenvitor.playerlibrary.model.PrebidBannerConfig;
import com.fenvitor.playerlibrary.model.PrebidInterstitialConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig.TriggersEnum;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.prebid.mobile.core.AdUnit;
import org.prebid.mobile.core.BannerAdUnit;
import org.prebid.mobile.core.InterstitialAdUnit;
import org.prebid.mobile.core.Prebid;
import org.prebid.mobile.core.PrebidException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Process-wide ad coordinator reached through getInstance(); most state here is shared between the
 * SDK listener callbacks and the public methods called from the UI.
 */
public class AdsManager {
    /**
     * Used as the log tag and also as the name of the SharedPreferences file that stores install
     * time, last interstitial time and the AerServ consent answer.
     */
    static final String TAG = "AdsManager";

    /**
     * The tracking methods compare adLogLevel against these thresholds: level 1 records
     * impressions and clicks, level 2 adds views, dismissals, reward and video results, and level
     * 3 adds loads and failed loads. For example, adLogLevel 2 records a reward success but not an
     * ad load.
     */
    private static final int INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL = 1;
    private static final int INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL = 2;
    private static final int INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL = 3;
    /**
     * Stored as an int: absent (read as -1) means the user has not answered yet, 1 means consent
     * given, 0 means consent refused.
     */
    private static String KEY_AERSERV_USER_CONSENT = "player.key.aerserv.user_consent";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_LAST_INTERSTITIAL_TIME = "last_interstitial_time";

    /**
     * Delay in milliseconds (60 seconds) before a failed MoPub or Facebook interstitial is asked
     * to load again.
     */
    private static final long REFRESH_TIME = 60000;

    /**
     * Default minimum gap between two interstitials, 600000 ms, which is 10 minutes; a triggered
     * config's rate in seconds overrides it.
     */
    private static final long DEFAULT_AD_RATE = 600000;
    /**
     * Default grace period after install with no interstitials, 86400000 ms, which is 24 hours; a
     * triggered config's free time in seconds overrides it.
     */
    private static final long DEFAULT_NO_INTERSTITIAL_TIME = 86400000;

    // prevent any interstitial being displayed before 24 hours
    private long interstitialAdRate = DEFAULT_AD_RATE;
    /**
     * Reset to the default by applyStationConfig for every station, then overwritten by
     * setupTriggerTimes for each triggered config that is mapped, so the last mapped config
     * decides the value.
     */
    private long noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
    /**
     * Keyed by station id; written when a config download emits and read by setupStationConfigs,
     * so a station whose download has not finished has no ads set up.
     */
    private Map<String, StationAdConfig> stationAdConfigMap = new HashMap<>();

    /**
     * Replaced on every initialize() call and set to null by clean(); getInstance() returns null
     * before initialize.
     */
    private static AdsManager instance;

    private Context context;
    private String deviceId;
    /**
     * Epoch milliseconds of the last interstitial or rewarded-as-interstitial shown; 0 when none
     * has been shown yet, which lets the rate check pass at once.
     */
    private long lastInterstitialTime;
    /**
     * Epoch milliseconds of the first launch, persisted so the grace period counts from the first
     * run rather than from each process start.
     */
    private long installTime;
    private Station station;
    /**
     * True for builds whose cfg_is_on_store resource is false; such builds register this device as
     * a test device in every AdMob and DFP request.
     */
    private boolean showTestAd;
    private MediaAdsPlayer mediaAdsPlayer;
    private Observable<AdsEvent> adsEventObservable;
    /**
     * Producer side of the ad event stream; updateEntry pushes into it and adsEventObservable is
     * the shared consumer side.
     */
    private Subject<AdsEvent, AdsEvent> adsEventSubject;
    /**
     * Held weakly so the manager does not keep a finished activity alive; every SDK object built
     * here takes its context from this reference, so it must be set by setupStationConfigs first.
     */
    private WeakReference<AppCompatActivity> activityRef;

    /**
     * The banner used by loadBanner and loadBottomBanner. Cleared by getStationConfig, set by
     * mapAdsOnTriggers for any banner config and by mapAdsOnTriggersForStation only for SMALL
     * banners.
     */
    private BannerAdConfig bannerAdConfig;
    private StationAdConfig stationAdConfig;
    /**
     * Read by the repeating toast runnable on every tick; once true, the runnable stops
     * rescheduling itself.
     */
    private boolean adDissmissed = false;
    private Toast toastAdMsg;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that runs
     * the constructor; it schedules only the advertisement toast ticks.
     */
    private Handler interstitialHandler;

    /**
     * Containers passed to loadBanner; when a banner config is mapped later, it is displayed into
     * each container still alive.
     */
    private List<WeakReference<ViewGroup>> stationBannerViews = new ArrayList<>();
    /**
     * Every banner the banner builder registers; pause, resume and destroy walk this list, and
     * entries whose view was collected simply read as null.
     */
    private List<WeakReference<Object>> allBanners = new ArrayList<>();
    /**
     * Ad unit ids of banners registered as main through loadLayoutAd or loadAdForAdUnitId;
     * resumeBanners treats these through TabChangedBus instead of resuming them directly.
     */
    private List<String> mainBannersAdUnitIds = new ArrayList<>();
    /**
     * Ad unit ids shown by loadBanner; resumeBanners resumes these in every case.
     */
    private List<String> mainBottomBanners = new ArrayList<>();
    /**
     * One config per trigger; mapping a second config with the same trigger replaces the first,
     * which is how stream ads override channel ads and station ads in showPrerollAds.
     */
    private Map<TriggersEnum, TriggeredAdConfig> triggeredAds = new HashMap<>();
    /**
     * Values are SDK objects of different classes (AdMob, DFP, Facebook, MoPub, AerServ), so
     * readers tell them apart with instanceof checks.
     */
    private Map<String, Object> loadedAdsMap = new HashMap<>(); // loaded ads, keyed by ad config id
    /**
     * Rebuilt for every VAST request; the previous loader's listeners are removed first so old
     * callbacks stop firing.
     */
    private AdsLoader mAdsLoader;
    private AdErrorEvent.AdErrorListener adErrorListener;
    private AdsLoader.AdsLoadedListener adsLoadedListener;
    private RelativeLayout adsContainer;
    /**
     * IMA manager of the VAST ad currently loaded or playing; paused and resumed with app
     * visibility and destroyed when the entry changes or the ad completes.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager playingVastManager;

    /**
     * Seconds to wait before showing the PLAY interstitial; playTriggeredAd multiplies it by 1000.
     * Updated from the Application settings whenever they arrive with a non-null value.
     */
    private int interstitialOnPlayDelay = 0;
    /**
     * Read once in the constructor; 0 disables all tracking because every threshold is at least 1.
     */
    private int adLogLevel;
    private AdsListener adsListener = null;

    /**
     * Callback holder with empty default bodies, so callers override only the events they care
     * about; onTriggerAdClosed is package-private and reached only through interstitialClosed.
     */
    public abstract static class AdsListener {
        public void onAdLoaded() {
        }

        public void onAdRewarded() {
        }

        public void onAdFailedToLoad() {
        }

        void onTriggerAdClosed() {
        }
    }

    /**
     * Both subscriptions are released by cleanInternal when the singleton is cleaned.
     */
    private Subscription appStateSubscriber;
    private Subscription userConsentSubscription;

    /**
     * Time at which the most recently scheduled banner resume will run; resumeBanner uses it to
     * keep resumes at least 7 seconds apart, and resetResumeAdHandler sets it back to 0.
     */
    private long lastResumeTimeStamp;
    private ANRetrofit<AdsApi> anRetrofit;

    /**
     * Main-looper handler that runs delayed triggered ads and the 60-second interstitial load
     * retries.
     */
    Handler handler;
    private Handler adResumeHandler;
    private SharedPreferences sharedPreferences;

    /**
     * Constructors
     */

    public static void initialize(final Context context) {
        // Creates a new instance each time; the previous instance's subscriptions are released
        // only through clean().
        instance = new AdsManager(context);
    }

    private AdsManager(final Context context) {
        // Network service for station ad configs and advertising tags, rooted at the URL held in
        // the an_player_api string resource.
        anRetrofit = new ANRetrofit.Builder<AdsApi>().baseUrl(context.getString(R.string.an_player_api)).setService(AdsApi.class).build();
        // Both handlers use the main looper so delayed work can touch views and SDK objects that
        // require the UI thread.
        this.handler = new Handler(context.getMainLooper());
        this.adResumeHandler = new Handler(context.getMainLooper());
        this.interstitialHandler = new Handler();

        this.context = context;
        // Stopped on every entry change so a media ad from the previous entry does not keep
        // playing.
        this.mediaAdsPlayer = new MediaAdsPlayer(context);

        // test ads are requested only by builds that are not on the store
        showTestAd = !context.getResources().getBoolean(R.bool.cfg_is_on_store);

        // The ANDROID_ID is hashed with Util.md5 and upper-cased; that value is what the request
        // builders add as a test device when showTestAd is set.
        String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.deviceId = Util.md5(uid).toUpperCase();

        // A replay size of 1 keeps only the latest ad event, and replay(1).autoConnect() shares
        // one upstream subscription and hands that latest event to each late subscriber, so a
        // screen opened after an inline ad started still learns its state.
        adsEventSubject = ReplaySubject.createWithSize(1);
        adsEventObservable = adsEventSubject.observeOn(Schedulers.computation()).subscribeOn(Schedulers.computation()).replay(1).autoConnect();

        // On each entry event this stops media ads, publishes CHANGE_STREAM for NONE state,
        // destroys any VAST ad still loaded, and for entries that are not YouTube maps PAUSED and
        // END states to the PAUSE and STREAM_END triggered ads.
        PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {

            @Override
            public void call(EntryEvent entryEvent) {
                // Events without an entry or entry id are ignored completely, including the media
                // ad stop.
                if (entryEvent.getEntry() == null || entryEvent.getEntry().getId() == null) {
                    return;
                }

                mediaAdsPlayer.stop();

                //we display preroll above, if someone change the entry
                if (entryEvent.getState() == EntryEvent.State.NONE) {
                    updateEntry(new AdsEvent(AdsEvent.Type.CHANGE_STREAM));
                }

                // The VAST manager is destroyed but the field keeps its reference until the next
                // VAST load replaces it or the ad completes.
                if (playingVastManager != null) {
                    playingVastManager.destroy();
                }

                // no triggered ads for YouTube entries
                if (entryEvent.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                    return;
                }
                // triggeredAds.get may return null when no ad is mapped to PAUSE or STREAM_END;
                // playTriggeredAd checks for null inside its delayed runnable, so nothing is shown
                // then.
                if (entryEvent.getState() == EntryEvent.State.PAUSED) {
                    playTriggeredAd(triggeredAds.get(TriggersEnum.PAUSE), 0);
                } else if (entryEvent.getState() == EntryEvent.State.END) {
                    playTriggeredAd(triggeredAds.get(TriggersEnum.STREAM_END), 0);
                }
            }
        });
        // First launch finds 0 and stores the current time; later launches read it back. Example:
        // installed at time T with the default 24 hour free time, no interstitial can show before
        // T plus 86400000 ms.
        this.sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        this.installTime = sharedPreferences.getLong(KEY_INSTALL_TIME, 0);
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            sharedPreferences.edit()
                    .putLong(KEY_INSTALL_TIME, installTime)
                    .apply();
        }
        // Defaults to 0 when nothing was stored, so on a fresh install only the free-time check
        // holds interstitials back.
        this.lastInterstitialTime = sharedPreferences.getLong(KEY_LAST_INTERSTITIAL_TIME, 0);

        // When the app is hidden the VAST ad is paused, pending banner resumes are cancelled and
        // banners are paused. Becoming visible resumes only the VAST ad; banners are resumed later
        // through resumeBanners and related calls.
        appStateSubscriber = AppStateManager.getInstance().getAppVisibleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean visible) {
                                   if (visible) {
                                       if (playingVastManager != null) {
                                           playingVastManager.resume();
                                       }
                                   } else {
                                       if (playingVastManager != null) {
                                           playingVastManager.pause();
                                       }
                                       resetResumeAdHandler();
                                       pauseBanners();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "How on earth can we have an error here?", throwable);
                            }
                        });
        // The delay is updated on each Application emission that carries one; a null value keeps
        // the previous delay, which starts at 0. Errors are ignored.
        ApplicationManager.getInstance().subscribeToApplication(new Action1<Application>() {
            @Override
            public void call(Application application) {
                if (application.getInterstitialOnPlayDelay() != null) {
                    interstitialOnPlayDelay = application.getInterstitialOnPlayDelay();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

        // Falls back to 0, which turns all ad tracking off, when ApplicationManager has not been
        // created.
        adLogLevel = ApplicationManager.getInstance() != null ? ApplicationManager.getInstance().getAppLogLevel() :0;
    }

    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * API :
     **/
    public Subscription subscribeToEntryEvents(Action1<AdsEvent> onNext) {
        // Events arrive on the main thread for UI updates; errors are swallowed, so a failing
        // stream just stops delivering without reaching the caller.
        return adsEventObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Every ad event goes through this subject, so all current and late subscribers see the same
     * sequence.
     */
    private void updateEntry(AdsEvent adsEvent) {
        adsEventSubject.onNext(adsEvent);
    }

    /**
     * Clears the current banner config so a banner from the previous station is not reused, then
     * returns the download; each emitted config is stored in stationAdConfigMap on the IO thread
     * before the caller receives it on the main thread.
     */
    public Observable<StationAdConfig> getStationConfig(final String stationId) {
        bannerAdConfig = null;
        return anRetrofit.getService().getStationConfigs(stationId).doOnNext(new Action1<StationAdConfig>() {
            @Override
            public void call(StationAdConfig stationAdConfig) {
                Log.d(TAG, "ad config downloaded for " + stationId);
                stationAdConfigMap.put(stationId, stationAdConfig);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget request whose response is only logged. It does nothing unless
     * ApplicationManager exists and isPixalateEnabled() is true; the hash code identifies the SDK
     * ad object that made the impression.
     */
    public void getAdvertisingTag(String stationId, String adConfigId, boolean preloadedOnly, int advertisingObjectHashCode) {
        if (ApplicationManager.getInstance() == null || !ApplicationManager.getInstance().isPixalateEnabled()) return;
        Log.d(TAG, "getAdvertisingTag");
        anRetrofit.getService().getAdvertisingTag(stationId, adConfigId, preloadedOnly, null, null, String.valueOf(advertisingObjectHashCode))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(tagResponse -> Log.d(TAG, "getAdvertisingTag finished"), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Could not perform call", throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Pauses every live AdMob and AerServ banner; references whose view was collected yield null
     * and fail both instanceof checks, so they are skipped.
     */
    @SuppressWarnings("unchecked")
    private synchronized void pauseBanners() {
        for (WeakReference<Object> adBanner : allBanners) {
            Object banner = adBanner.get();
            if (banner instanceof AdView) {
                pauseBanner((AdView) banner);
            } else if (banner instanceof AerServBannerExtended) {
                pauseBanner((AerServBannerExtended) banner);
            }
        }
    }

    /**
     * Sorts each live banner into three cases. Main banners are paused on an ad preview station,
     * otherwise tabIndex is posted to TabChangedBus once per main banner so the tab owner decides;
     * main bottom banners are always resumed; any other banner is resumed only on an ad preview
     * station and paused otherwise.
     */
    @SuppressWarnings("unchecked")
    public synchronized void resumeBanners(boolean isAdPreviewStation, int tabIndex) {
        for (WeakReference bannerView : allBanners) {
            Object banner = bannerView.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                boolean isMain = mainBannersAdUnitIds.contains(adView.getAdUnitId());
                boolean isMainBottom = mainBottomBanners.contains(adView.getAdUnitId());
                if (isMain) {
                    if (isAdPreviewStation) {
                        pauseBanner(adView);
                    } else {
                        TabChangedBus.getInstance().post(tabIndex);
                    }
                } else if (isMainBottom) {
                    resumeBanner(adView);
                } else {
                    if (isAdPreviewStation) {
                        resumeBanner(adView);
                    } else {
                        pauseBanner(adView);
                    }
                }
            } else if (banner instanceof AerServBannerExtended) {
                AerServBannerExtended aerServ = (AerServBannerExtended) banner;
                boolean isMain = mainBannersAdUnitIds.contains(aerServ.getAdUnitId());
                boolean isMainBottom = mainBottomBanners.contains(aerServ.getAdUnitId());
                if (isMain) {
                    if (isAdPreviewStation) {
                        pauseBanner(aerServ);
                    } else {
                        TabChangedBus.getInstance().post(tabIndex);
                    }
                } else if (isMainBottom) {
                    resumeBanner(aerServ);
                } else {
                    if (isAdPreviewStation) {
                        resumeBanner(aerServ);
                    } else {
                        pauseBanner(aerServ);
                    }
                }
            }
        }
    }

    /**
     * Same as the two-argument form with tab index 0.
     */
    @SuppressWarnings("unchecked")
    public synchronized void resumeBanners(boolean isAdPreviewStation) {
        resumeBanners(isAdPreviewStation, 0);
    }

    /**
     * Resumes every live banner whose ad unit id matches; each resume is spaced by resumeBanner's
     * 7 second rule, so several matches come back one after another.
     */
    @SuppressWarnings("unchecked")
    public synchronized void resumeBannerForAdUnit(String adUnitId) {
        for (WeakReference bannerView : allBanners) {
            Object banner = bannerView.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                if (adView.getAdUnitId().equals(adUnitId)) {
                    resumeBanner(adView);
                }
            } else if (banner instanceof AerServBannerExtended) {
                AerServBannerExtended aerServ = (AerServBannerExtended) banner;
                if (aerServ.getAdUnitId().equals(adUnitId)) {
                    resumeBanner(aerServ);
                }
            }
        }
    }

    /**
     * Pauses every live banner whose ad unit id matches, at once and without any spacing.
     */
    @SuppressWarnings("unchecked")
    public synchronized void pauseBannerForAdUnit(String adUnitId) {
        for (WeakReference bannerView : allBanners) {
            Object banner = bannerView.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                if (adView.getAdUnitId().equals(adUnitId)) {
                    pauseBanner(adView);
                }
            } else if (banner instanceof AerServBannerExtended) {
                AerServBannerExtended aerServ = (AerServBannerExtended) banner;
                if (aerServ.getAdUnitId().equals(adUnitId)) {
                    pauseBanner(aerServ);
                }
            }
        }
    }

    /**
     * PRIVATE
     */
    final AdRequest.Builder getAdmobBuilder(AdvertisingConfig config) {
        // The fixed test device id is always added, and the hashed id of the running device is
        // added only for builds not on the store; config keywords are appended one by one.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (showTestAd) {
            adRequestBuilder = adRequestBuilder.addTestDevice(deviceId);
        }
        if (config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String keyWord : config.getKeywords()) {
                adRequestBuilder.addKeyword(keyWord);
            }
        }
        return adRequestBuilder;
    }

    /**
     * Like the AdMob builder, plus custom targeting from the current station's DFP key tags, so
     * DFP requests made before a station config is applied carry no key tags.
     */
    final PublisherAdRequest.Builder getDFPBuilder(AdvertisingConfig config) {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (showTestAd) {
            adRequestBuilder = adRequestBuilder.addTestDevice(deviceId);
        }
        if (config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String keyWord : config.getKeywords()) {
                adRequestBuilder.addKeyword(keyWord);
            }
        }
        if (stationAdConfig != null && stationAdConfig.getDfpKeyTags() != null) {
            for (String key : stationAdConfig.getDfpKeyTags().keySet()) {
                adRequestBuilder.addCustomTargeting(key, stationAdConfig.getDfpKeyTags().get(key));
            }
        }
        return adRequestBuilder;
    }


    /**
     * SINGLE SCREEN APPROACH
     **/
    public void setupStationConfigs(SingleScreenActivity activity, Station station) {
        // The activity and station are stored even when no config is cached yet, so later calls
        // use this activity. Order matters: the SDKs start first, applyStationConfig fills
        // triggeredAds and the timing values, then the mapped interstitials, channel and stream
        // ads and rewarded ads are preloaded.
        activityRef = new WeakReference<>(activity);
        this.station = station;
        StationAdConfig stationAdConfig = stationAdConfigMap.get(station.getId());
        if (stationAdConfig == null) {
            Log.d(TAG, "current station has no ads configuration loaded");
            return;
        }
        Log.d(TAG, "loaded station " + station.getId() + " configs");
        this.stationAdConfig = stationAdConfig;
        initMopub(stationAdConfig);
        initAerServ(stationAdConfig);
        applyStationConfig(stationAdConfig);
        //setup global triggers, first (special behaviour: play, select)
        for (TriggersEnum trigger : triggeredAds.keySet()) {
            // A config with several triggers appears several times here, but loadedAdsMap makes
            // only the first call load it, so the first trigger met in HashMap order decides
            // whether the ad shows on load as a SELECT_STATION ad.
            TriggeredAdConfig ad = triggeredAds.get(trigger);
            if (ad instanceof AdmobInterstitialConfig) {
                setupInterstitial(trigger, (AdmobInterstitialConfig) ad);
            }
            else if (ad instanceof FacebookInterstitialConfig) {
                setupInterstitial(trigger, (FacebookInterstitialConfig) ad);
            }
            else if (ad instanceof MopubInterstitialConfig) {
                setupInterstitial(trigger, (MopubInterstitialConfig) ad);
            }
            else if (ad instanceof DFPInterstitialConfig) {
                setupInterstitial(trigger, (DFPInterstitialConfig) ad);
            }
            else if (ad instanceof PrebidInterstitialConfig) {
                setupInterstitial(trigger, (PrebidInterstitialConfig) ad);
            }
            else if (ad instanceof AerServInterstitialConfig) {
                setupInterstitial((AerServInterstitialConfig) ad);
            }
            //preload vast only on station selection
            else if (ad instanceof DFPVastConfig && trigger ==  TriggersEnum.SELECT_STATION) {
                // A VAST ad mapped to SELECT_STATION is requested and played immediately; VAST ads
                // on other triggers wait for playTriggeredAd.
                setupAndPlayEmbeddedAd((DFPVastConfig) ad);
            }
        }

        //pre load channel ads
        Iterator ts = stationAdConfig.getChannelAds().keySet().iterator();
        // Channel ad lists are preloaded for all channels up front, not only for the channel
        // currently playing; mapping them to triggers happens later in showPrerollAds.
        while (ts.hasNext()) {
            List<AdvertisingConfig> adConfigList = stationAdConfig.getChannelAds().get(ts.next());
            preloadTriggerAds(adConfigList);
        }
        //preload stream ads
        ts = stationAdConfig.getStreamAds().keySet().iterator();

        while (ts.hasNext()) {
            List<AdvertisingConfig> adConfigList = stationAdConfig.getStreamAds().get(ts.next());
            preloadTriggerAds(adConfigList);
        }
        //Preload rewarded ads.
        for (AdvertisingConfig ad : stationAdConfig.getStationAds()) {
            // Every station ad with an ad unit that has no loaded object yet is handed to the
            // rewarded view builder together with loadedAdsMap; a null builder result is skipped,
            // and nothing happens while the activity is gone.
            if (ad != null && ad.getAdUnit() != null && loadedAdsMap.get(ad.getId()) == null && activityRef.get() != null) {
                AdvertisingRewardedView adView = AdvertisingRewardedView.builder(context, activityRef.get())
                        .withAdConfig(ad)
                        .withShowTestAd(showTestAd)
                        .withDeviceId(deviceId)
                        .withLoadedMap(loadedAdsMap)
                        .build();
                if (adView != null) {
                    adView.load();
                }
            }
        }
    }

    /**
     * Runs the AerServ SDK setup once per process. The app id comes from ApplicationManager, or
     * from the cfg_aerserv_app_id resource when that is empty, and the SDK starts only if some
     * station, view, channel or stream ad is an AerServ banner or interstitial.
     */
    private void initAerServ(StationAdConfig stationAdConfig) {
        if (AerServSettings.isInitDone()) return;

        Log.d(TAG, "start searching for aerserv id");
        String aerServUnitId = getAerServUnitId(stationAdConfig.getStationAds());
        // Search order is station ads, view ads, channel ads, then stream ads; the first AerServ
        // config found stops further lookups because each later step runs only while the id is
        // still null.
        if (aerServUnitId == null) aerServUnitId = getAerServUnitId(stationAdConfig.getViewAds().values());
        Iterator it = stationAdConfig.getChannelAds().keySet().iterator();
        while (it.hasNext()) {
            List<AdvertisingConfig> adConfigList = stationAdConfig.getChannelAds().get(it.next());
            if (aerServUnitId == null) aerServUnitId = getAerServUnitId(adConfigList);
        }
        it = stationAdConfig.getStreamAds().keySet().iterator();
        while (it.hasNext()) {
            List<AdvertisingConfig> adConfigList = stationAdConfig.getStreamAds().get(it.next());
            if (aerServUnitId == null) aerServUnitId = getAerServUnitId(adConfigList);
        }
        // initialize sdk on first banner, one time for app
        boolean hasPlacement = aerServUnitId != null;
        if (hasPlacement) {

            String appId = TextUtils.isEmpty(ApplicationManager.getInstance().getAerServAppId()) ?
                    context.getResources().getString(R.string.cfg_aerserv_app_id):ApplicationManager.getInstance().getAerServAppId();
            AerServSdk.init(activityRef.get(), appId);
            // The consent dialog appears only when no answer is stored and the user is in a GDPR
            // country, so an answer given once is not asked again.
            if (sharedPreferences.getInt(KEY_AERSERV_USER_CONSENT, -1) == -1 && ApplicationManager.getInstance().isGdprCountry()) {
                AerservUserConsentDialogFragment dialogFragment = new AerservUserConsentDialogFragment();
                Util.showDialog(activityRef.get().getSupportFragmentManager(), dialogFragment, "dialog");
            }
            // Each AERSERV consent event is forwarded to the SDK and saved as 1 or 0 so the dialog
            // check above sees it on the next run.
            userConsentSubscription = UserConsentBus.getInstance().observe().subscribe(new Action1<UserConsentEvent>() {
                @Override
                public void call(UserConsentEvent consentEvent) {
                    switch (consentEvent.getType()) {
                        case AERSERV:
                            AerServSdk.setGdprConsentFlag(activityRef.get(), consentEvent.isConsent());
                            sharedPreferences.edit().putInt(KEY_AERSERV_USER_CONSENT, consentEvent.isConsent() ? 1:0).apply();
                            break;
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "Error occurred while receiving userconsentbus event", throwable);
                }
            });
        }
    }

    /**
     * Starts the MoPub SDK once per process, using the ad unit id of the first MoPub banner,
     * interstitial or native config found in station, view, channel and stream ads, in that order.
     */
    private void initMopub(StationAdConfig stationAdConfig) {
        if (MoPub.isSdkInitialized()) return;

        Log.d(TAG, "start searching for mopub id");
        String mopubId = getMopubId(stationAdConfig.getStationAds());
        if (mopubId == null) mopubId = getMopubId(stationAdConfig.getViewAds().values());
        Iterator it = stationAdConfig.getChannelAds().keySet().iterator();
        while (it.hasNext()) {
            List<AdvertisingConfig> adConfigList = stationAdConfig.getChannelAds().get(it.next());
            if (mopubId == null) mopubId = getMopubId(adConfigList);
        }
        it = stationAdConfig.getStreamAds().keySet().iterator();
        while (it.hasNext()) {
            List<AdvertisingConfig> adConfigList = stationAdConfig.getStreamAds().get(it.next());
            if (mopubId == null) mopubId = getMopubId(adConfigList);
        }

        // initialize sdk on first banner, one time for app
        boolean hasPlacement = mopubId != null;
        if (hasPlacement) {
            Log.d(TAG, "initialize mopub");
            SdkConfiguration sdkConfiguration;

            sdkConfiguration = new SdkConfiguration.Builder(mopubId).build();
            // After initialization the personal information manager decides whether a consent
            // dialog is needed; if so it is loaded with a listener bound to this manager.
            MoPub.initializeSdk(context, sdkConfiguration, () -> {
                Log.d(TAG, "mopub initialized");
                if (MoPub.getPersonalInformationManager() != null) {
                    if (MoPub.getPersonalInformationManager().shouldShowConsentDialog()) {
                        MoPub.getPersonalInformationManager().loadConsentDialog(new MoPubConsentDialogListener(this));
                    } else {
                        Log.d(TAG, "mopub dialog not needed");
                    }
                } else {
                    Log.d(TAG, "mopub personalinfirmation is null");
                }
            });
        }
    }

    /**
     * Returns the ad unit of the first MoPub banner, interstitial or native config, or null for an
     * empty collection or one without MoPub configs.
     */
    private String getMopubId(Collection<AdvertisingConfig> configs) {
        Iterator configsIterator = configs.iterator();
        while (configsIterator.hasNext()) {
            AdvertisingConfig adConfig = (AdvertisingConfig) configsIterator.next();

            if (adConfig instanceof MopubBannerConfig || adConfig instanceof MopubInterstitialConfig || adConfig instanceof MopubNativeConfig) {
                Log.d(TAG, "found mopub id = " + adConfig.getAdUnit());
                return adConfig.getAdUnit();
            }
        }
        return null;
    }

    /**
     * Returns the ad unit of the first AerServ banner or interstitial config, or null when none is
     * present.
     */
    private String getAerServUnitId(Collection<AdvertisingConfig> configs) {
        Iterator configsIterator = configs.iterator();
        while (configsIterator.hasNext()) {
            AdvertisingConfig adConfig = (AdvertisingConfig) configsIterator.next();

            if (adConfig instanceof AerServBannerConfig || adConfig instanceof AerServInterstitialConfig) {
                Log.d(TAG, "found aerserv id = " + adConfig.getAdUnit());
                return adConfig.getAdUnit();
            }
        }
        return null;
    }

    /**
     * Timing values go back to their defaults before the station ads are mapped, so a rate or free
     * time from the previous station does not carry over. Prebid banner and interstitial units are
     * then collected for a single Prebid.init call.
     */
    private void applyStationConfig(StationAdConfig stationAdConfig) {
        noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
        interstitialAdRate = DEFAULT_AD_RATE;
        mapAdsOnTriggersForStation(stationAdConfig.getStationAds());
        ArrayList<AdUnit> adUnits = new ArrayList<>();
        String  primaryAccountUid = null;
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof PrebidBannerConfig) {
                BannerAdUnit bannerAdUnit = new BannerAdUnit(adConfig.getAdUnit(), adConfig.getConfigUid());
                // When several Prebid configs are present, the account uid of the last one wins
                // and is used for all units.
                primaryAccountUid = adConfig.getAccountUid();
                // LARGE maps to 300x250, MEDIUM to 320x100 and SMALL to 320x50; any other size
                // adds no size to the unit.
                switch (((PrebidBannerConfig) adConfig).getSize()) {
                    case LARGE:
                        bannerAdUnit.addSize(300, 250);
                        break;
                    case MEDIUM:
                        bannerAdUnit.addSize(320, 100);

                        break;
                    case SMALL:
                        bannerAdUnit.addSize(320, 50);
                        break;
                    default:
                        break;
                }
                adUnits.add(bannerAdUnit);
            } else if (adConfig instanceof PrebidInterstitialConfig) {
                InterstitialAdUnit interstitialAdUnit = new InterstitialAdUnit(adConfig.getAdUnit(), adConfig.getConfigUid());
                adUnits.add(interstitialAdUnit);
                primaryAccountUid = adConfig.getAccountUid();
            }
        }

        // Prebid is initialized only when at least one Prebid unit exists; a PrebidException is
        // logged and the other ads still work.
        if (adUnits.size() > 0) {
            try {
                Prebid.init(context, adUnits, primaryAccountUid);
            } catch (PrebidException e) {
                Log.d(TAG, "Failed to initialize Prebid");
                e.printStackTrace();
            }
        }
    }

    /**
     * Preloads each config of one channel or stream list in order.
     */
    private void preloadTriggerAds(List<AdvertisingConfig> adConfigList) {
        Iterator<AdvertisingConfig> it = adConfigList.iterator();
        while (it.hasNext()) {
            AdvertisingConfig ad = it.next();
            preloadTriggerAd(ad);
        }
    }

    /**
     * Interstitials are set up with a null trigger, so they are never shown on load and are
     * reloaded after dismissal or failure. Any other config type is treated as a rewarded ad
     * candidate when it has an ad unit and no object is loaded yet.
     */
    private void preloadTriggerAd(AdvertisingConfig ad) {
        Log.d(TAG, "preloadTriggerAd");
        if (ad instanceof AdmobInterstitialConfig) {
            setupInterstitial(null, (AdmobInterstitialConfig) ad);
        } else if (ad instanceof FacebookInterstitialConfig) {
            setupInterstitial(null, (FacebookInterstitialConfig) ad);
        } else if (ad instanceof MopubInterstitialConfig) {
            setupInterstitial(null, (MopubInterstitialConfig) ad);
        } else if (ad instanceof DFPInterstitialConfig) {
            setupInterstitial(null, (DFPInterstitialConfig) ad);
        }
        else if (ad instanceof PrebidInterstitialConfig) {
            setupInterstitial(null, (PrebidInterstitialConfig) ad);
        }
        else if (ad instanceof AerServInterstitialConfig) {
            setupInterstitial((AerServInterstitialConfig) ad);
        } else {
            //Preload rewarded ads.
            if (ad != null && ad.getAdUnit() != null && loadedAdsMap.get(ad.getId()) == null && activityRef.get() != null) {
                AdvertisingRewardedView adView = AdvertisingRewardedView.builder(context, activityRef.get())
                        .withAdConfig(ad)
                        .withShowTestAd(showTestAd)
                        .withDeviceId(deviceId)
                        .withLoadedMap(loadedAdsMap)
                        .build();
                if (adView != null) {
                    adView.load();
                }
            }
        }
    }

    /**
     * Maps every config of a channel or stream list; every banner config here becomes the current
     * banner, so the last one wins, and it is shown at once in each station banner container that
     * is still alive.
     */
    private void mapAdsOnTriggers(List<AdvertisingConfig> configList) {
        if (configList == null) return;
        for (AdvertisingConfig config : configList) {
            mapAdOnTrigger(config);
            if (config instanceof BannerAdConfig) {
                bannerAdConfig = (BannerAdConfig) config;
                // if we have banner views on screen display
                for (WeakReference<ViewGroup> ref : stationBannerViews) {
                    if (ref.get() == null) continue;

                    displayBanner(ref, null, config, null);
                }
            }
        }
    }

    /**
     * Same as mapAdsOnTriggers except that only SMALL banners become the current banner and are
     * displayed; larger station banners are left for renderAdsInPlayer and layout placements.
     */
    private void mapAdsOnTriggersForStation(List<AdvertisingConfig> configList) {
        if (configList == null) return;
        for (AdvertisingConfig config : configList) {
            mapAdOnTrigger(config);
            if (config instanceof BannerAdConfig) {
                BannerAdConfig bannerAdConfig = (BannerAdConfig) config;
                if (LayoutAdConfig.SizeEnum.SMALL == bannerAdConfig.getSize()) {
                    this.bannerAdConfig = (BannerAdConfig) config;
                    // if we have banner views on screen display
                    for (WeakReference<ViewGroup> ref : stationBannerViews) {
                        if (ref.get() == null) continue;
                        displayBanner(ref, null, config, null);
                    }
                }
            }
        }
    }

    /**
     * A config with disableAds set first removes existing ads: a triggered config clears all
     * trigger mappings, a layout config pauses banners, any other type does both.
     */
    private void mapAdOnTrigger(AdvertisingConfig config) {
        if (config.getDisableAds() != null && config.getDisableAds()) {
            if (config instanceof TriggeredAdConfig) {
                triggeredAds.clear();
            } else if (config instanceof LayoutAdConfig) {
                pauseBanners();
            } else {
                triggeredAds.clear();
                pauseBanners();
            }
        }
        // This runs after the clearing above, so a disabling triggered config still maps its own
        // triggers and its timings still overwrite the global rate and free time.
        if (config instanceof TriggeredAdConfig) {
            TriggeredAdConfig triggeredConfig = (TriggeredAdConfig) config;
            for (TriggersEnum trigger : triggeredConfig.getTriggers()) {
                triggeredAds.put(trigger, triggeredConfig);
            }
            setupTriggerTimes(triggeredConfig);
        }
    }

    /**
     * Builds the banner view through the banner builder, which receives allBanners; a null build
     * result is logged with the config's class name and nothing is displayed.
     */
    private void displayBanner(final WeakReference<ViewGroup> parent,
                               final TextView label,
                               AdvertisingConfig config,
                               AdsListener adsListener) {
        final AdvertisingBannerView adView = AdvertisingBannerView.builder(activityRef.get())
                .withParentContainer(parent.get())
                .withAdsLabel(label)
                .withAdConfig(config)
                .withAdListener(adsListener)
                .withBanners(allBanners)
                .build();
        if (adView != null) {
            adView.displayAdBanner();
        } else {
            Log.e(TAG, "Not able to build ad view from adConfig:" + config.getClass().getSimpleName());
        }
    }

    /**
     * Rate and free time come in seconds and are stored in milliseconds: a rate of 300 becomes
     * 300000 ms. An embedded VAST config with no rate or free time sets that value to 0; other
     * configs with missing values keep the current one.
     */
    private void setupTriggerTimes(TriggeredAdConfig ad) {
        if (ad.getRate() != null) {
            Log.d(TAG, "setInterstitialAdRate=" + ad.getRate());
            interstitialAdRate = ((long) ad.getRate()) * 1000;
        } else {
            if (ad instanceof EmbeddedAdConfig) {
                Log.d(TAG, "setInterstitialAdRate=0 for EmbeddedAdConfig");
                interstitialAdRate = 0;
            }
        }
        if (ad.getFreeTime() != null) {
            noInterstitialTime = ((long) ad.getFreeTime()) * 1000;
        } else if (ad instanceof EmbeddedAdConfig) {
            //no free time for web vast
            noInterstitialTime = 0;
        }
    }

    /**
     * Loads an AdMob interstitial once per config id. The object goes into loadedAdsMap right
     * after loadAd is called, before loading finishes, so a second call for the same id does not
     * start another load.
     */
    private void setupInterstitial(final TriggersEnum trigger, final AdmobInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null)
            return;
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            final InterstitialAd mInterstitialAd = new InterstitialAd(activityRef.get());
            mInterstitialAd.setAdUnitId(adConfig.getAdUnit());
            mInterstitialAd.setAdListener(new AdmobInterstitialAdListener(this, adConfig, mInterstitialAd, trigger));

            AdRequest adRequest = getAdmobBuilder(adConfig).build();
            mInterstitialAd.loadAd(adRequest);
            loadedAdsMap.put(adConfig.getId(), mInterstitialAd);
        }
    }

    /**
     * DFP version of the AdMob setup; the request also carries the station's DFP key tags from
     * getDFPBuilder.
     */
    private void setupInterstitial(final TriggersEnum trigger, final DFPInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null)
            return;
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            final PublisherInterstitialAd mInterstitialAd = new PublisherInterstitialAd(activityRef.get());
            mInterstitialAd.setAdUnitId(adConfig.getAdUnit());
            mInterstitialAd.setAdListener(new DFPInterstitialAdListener(this, adConfig, mInterstitialAd, trigger));
            PublisherAdRequest adRequest = getDFPBuilder(adConfig).build();
            mInterstitialAd.loadAd(adRequest);

            loadedAdsMap.put(adConfig.getId(), mInterstitialAd);
        }
    }

    /**
     * A Prebid interstitial is delivered through a MoPub interstitial: bids for the ad unit are
     * attached before load() and the used bid is detached right after it.
     */
    private void setupInterstitial(final TriggersEnum trigger, final PrebidInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null)
            return;
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            final MoPubInterstitial ad = new MoPubInterstitial(activityRef.get(), adConfig.getAdUnit());
            ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                // Only a SELECT_STATION interstitial is shown as soon as it loads, and only while
                // the app is visible; interstitials for other triggers wait for playTriggeredAd.
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    // only play interstitial if it has been just loaded and we sit on
                    if (trigger == TriggersEnum.SELECT_STATION &&
                            AppStateManager.getInstance().isAppVisibile()) {
                        interstitial.show();
                    }
                    trackAdLoad(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                // Failed loads retry after 60 seconds, except for SELECT_STATION interstitials,
                // which are not retried.
                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Log.d(TAG, errorCode.toString());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "refresh interstitial");
                            if (interstitial != null && trigger != TriggersEnum.SELECT_STATION) {
                                Log.d(TAG, "refresh interstitial -> start");
                                interstitial.load();
                            }
                        }
                    }, REFRESH_TIME);
                    trackAdFailed(adConfig.getId(), errorCode.toString(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdView(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    trackAdClick(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                // Non-selection interstitials reload after dismissal so the same object is ready
                // for the next trigger; a selection interstitial stays used up.
                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (trigger != TriggersEnum.SELECT_STATION) {
                        interstitial.load();
                    }
                    trackAdDismissed(adConfig.getId(), String.valueOf(ad.hashCode()));
                }
            });

            Prebid.attachBids(ad, adConfig.getAdUnit(), context);
            ad.load();
            Prebid.detachUsedBid(ad);
            loadedAdsMap.put(adConfig.getId(), ad);
        }
    }

    /**
     * Builds a preloading AerServ interstitial with a 60 second refresh interval; SDK events are
     * handed to the UI thread through the current activity, and the toast resource decides whether
     * an advertisement toast runs while the ad is up.
     */
    private void setupInterstitial(final AerServInterstitialConfig adConfig) {
        Log.d(TAG, "setupAerServInterstitial");

        if (adConfig == null || adConfig.getAdUnit() == null) {
            Log.d(TAG, "setupAerServInterstitial null");
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            Log.d(TAG, "setup AerServ interstitial");
            final boolean useToast = context.getResources().getBoolean(R.bool.show_advertisement_bottom_banner);
            final AerServConfig aerServConfig = new AerServConfig(activityRef.get(), adConfig.getAdUnit())
                    .setPreload(true)
                    .setRefreshInterval(60);
            final AerServInterstitial ad = new AerServInterstitial(aerServConfig);
            aerServConfig.setEventListener((aerServEvent, list) -> activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (aerServEvent) {
                        case AD_LOADED:
                            // A load here also counts as an ad view in analytics, unlike the other
                            // networks, which count views when the ad is shown.
                            Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "is loaded");
                            AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                            trackAdLoad(adConfig.getId(), String.valueOf(ad.hashCode()));
                            if (useToast) showToastMsg();
                            break;
                        case AD_IMPRESSION:
                            int hashCode = ad.hashCode();
                            Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "  is ad impression");
                            AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, hashCode);
                            trackAdImpression(adConfig.getId(), String.valueOf(hashCode));
                            break;
                        case AD_FAILED:
                            String error;
                            // With two or more arguments, the first is the reason text and the
                            // second the integer error code; otherwise the first argument's text
                            // is used as the message.
                            if (list.size() > 1) {
                                Integer code = (Integer) list.get(1);
                                String info = (String) list.get(0);
                                error = "Ad failed with code=" + code + ", reason=" + info;

                            } else {
                                error = "Ad Failed with message: " + list.get(0).toString();
                            }
                            trackAdFailed(adConfig.getId(), error, String.valueOf(ad.hashCode()));
                            Log.e(TAG, "Interstitial AerServ:" + adConfig.getAdUnit() + " failed with error:" + error);
                            break;
                        case AD_COMPLETED:
                            Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "is completed");
                            break;
                        case AD_DISMISSED:
                            interstitialClosed();
                            // The dismissed interstitial is replaced by a new one built from the
                            // same config, so the next playTriggeredAd call shows a fresh object
                            // instead of the used one.
                            final AerServInterstitial fresh = new AerServInterstitial(aerServConfig);
                            loadedAdsMap.put(adConfig.getId(), fresh);
                            trackAdDismissed(adConfig.getId(), String.valueOf(ad.hashCode()));
                            if (useToast) cancelToastMsg();
                            break;
                        case AD_CLICKED:
                            trackAdClick(adConfig.getId(), String.valueOf(ad.hashCode()));
                            break;
                        default:
                            Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + " " + aerServEvent.toString() + " event fired with args: " + list.toString());
                    }
                }
            }));
            loadedAdsMap.put(adConfig.getId(), ad);
        }
    }

    /**
     * Loads a Facebook interstitial once per config id; its listener shows a SELECT_STATION ad on
     * load while visible, reloads other triggers after dismissal, and retries failed loads after
     * 60 seconds.
     */
    private void setupInterstitial(final TriggersEnum trigger, final FacebookInterstitialConfig adConfig) {
        Log.d(TAG, "setupFacebookInterstitial");

        if (adConfig == null || adConfig.getAdUnit() == null) {
            Log.d(TAG, "setupFacebookInterstitial nulll");
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            Log.d(TAG, "setup facebook interstitial");
            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(activityRef.get(), adConfig.getAdUnit());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdView(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissal also notifies the pending close listener through
                    // interstitialClosed, before reload and tracking.
                    interstitialClosed();
                    if (trigger != TriggersEnum.SELECT_STATION) {
                        ad.loadAd();
                    }
                    trackAdDismissed(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "facebook interstitial failed to load " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit() + "code" + adError.getErrorCode() + " " + adError.getErrorMessage());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "refresh interstitial");
                            if (ad != null && trigger != TriggersEnum.SELECT_STATION) {
                                Log.d(TAG, "refresh interstitial -> start");
                                ad.loadAd();
                            }
                        }
                    }, REFRESH_TIME);
                    trackAdFailed(adConfig.getId(), adError.getErrorCode()+" "+adError.getErrorMessage(), String.valueOf(interstitialAd.hashCode()));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "facebook interstitial loaded");
                    // only play interstitial if it has been just loaded and we sit on
                    if (trigger == TriggersEnum.SELECT_STATION &&
                            AppStateManager.getInstance().isAppVisibile()) {
                        interstitialAd.show();
                    }
                    trackAdLoad(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));

                }

                @Override
                public void onAdClicked(Ad ad) {
                    trackAdClick(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Facebook reports impressions separately from display, so the impression
                    // count and the advertising tag request happen here.
                    trackAdImpression(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                    AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, interstitialAd.hashCode());
                }
            });

            interstitialAd.loadAd();
            loadedAdsMap.put(adConfig.getId(), interstitialAd);
        }
    }

    /**
     * MoPub interstitial setup; unlike the other networks it also needs a live activity, otherwise
     * nothing is created or stored and a later call can try again.
     */
    private void setupInterstitial(final TriggersEnum trigger, final MopubInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null)
            return;

        if (loadedAdsMap.get(adConfig.getId()) == null && activityRef.get() != null) {
            Log.d(TAG, "load mopub interstitial");
            final MoPubInterstitial mInterstitialAd = new MoPubInterstitial(activityRef.get(), adConfig.getAdUnit());
            mInterstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    Log.d(TAG, "mopub interstitial loaded");
                    // only play interstitial if it has been just loaded and we sit on
                    if (trigger == TriggersEnum.SELECT_STATION &&
                            AppStateManager.getInstance().isAppVisibile()) {
                        interstitial.show();
                    }
                    trackAdLoad(adConfig.getId(), String.valueOf(mInterstitialAd.hashCode()));
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Log.d(TAG, "mopub interstitial failed " + errorCode.toString());
                    Log.d(TAG, errorCode.toString());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "refresh interstitial");
                            if (interstitial != null && trigger != TriggersEnum.SELECT_STATION) {
                                Log.d(TAG, "refresh interstitial -> start");
                                interstitial.load();
                            }
                        }
                    }, REFRESH_TIME);
                    trackAdFailed(adConfig.getId(), errorCode.toString(), String.valueOf(mInterstitialAd.hashCode()));
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdView(adConfig.getId(), String.valueOf(mInterstitialAd.hashCode()));
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    trackAdClick(adConfig.getId(), String.valueOf(mInterstitialAd.hashCode()));
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (trigger != TriggersEnum.SELECT_STATION) {
                        interstitial.load();
                    }
                    trackAdDismissed(adConfig.getId(), String.valueOf(mInterstitialAd.hashCode()));
                }
            });
            mInterstitialAd.load();
            loadedAdsMap.put(adConfig.getId(), mInterstitialAd);
        }
    }

    /**
     * A config's own free time and rate, in seconds, override the global values. Example: freeTime
     * 3600 gives 3600000 ms, while a null rate falls back to interstitialAdRate.
     */
    private boolean canShowInterstitial(TriggeredAdConfig ad) {
        long localFreeTime = ad.getFreeTime() != null ? ((long) ad.getFreeTime()) * 1000 : noInterstitialTime;
        long localRate = ad.getRate() != null ? ((long) ad.getRate()) * 1000 : interstitialAdRate;

        return canShowInterstitial(localFreeTime, localRate);
    }

    /**
     * Checks in this order: app visible, grace period since install over, gap since the last
     * interstitial over, and playback local rather than cast. Example: installed at 10:00 with a
     * 24 hour free time, a check at 09:00 the next day sees 23 hours and returns false.
     */
    private boolean canShowInterstitial(long localFreeTime, long localRate) {
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "canShowInterstitial: free-> " + localFreeTime + ",rate-> " + localRate
                + ",lastInterstitialTime->" + Util.getDate(lastInterstitialTime) + "current time->" + Util.getDate(currentTime));
        if (!AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "app not visible");
            return false;
        } else if (currentTime - installTime < localFreeTime) {
            Log.d(TAG, "free time not over");
            return false;
        } else if (currentTime - lastInterstitialTime < localRate) {
            Log.d(TAG, "ad pause not over");
            return false;
        } else if (PlayerManager.getInstance().getPlaybackLocation() == PlayerManager.PlaybackLocation.LOCAL) {
            return true;
        } else {
            Log.d(TAG, "player is casting. ads can't be displayed");
            return false;
        }
    }


    /**
     * The container is emptied before the ads-free check, so an ads-free user also loses any
     * banner left in it. The container is remembered so a banner config mapped later fills it, and
     * the unit id is marked as main bottom so resumeBanners always resumes it.
     */
    public final void loadBanner(ViewGroup bannerContainer, TextView labelAd) {
        Log.d(TAG, "loadBanner");
        bannerContainer.removeAllViews();
        if (PlayBillingManager.getInstance().isAdsFree()) return;

        final WeakReference<ViewGroup> parent = new WeakReference(bannerContainer);
        // keep the list updated
        stationBannerViews.add(new WeakReference(bannerContainer));
        //assign MainBanner
        if (bannerAdConfig != null) {
            displayBanner(parent, labelAd, bannerAdConfig, null);
            mainBottomBanners.add(bannerAdConfig.getAdUnit());
        }
    }

    /**
     * Shows the current banner without emptying the container, checking isAdsFree or registering
     * the container or unit id, so resumeBanners treats this banner as an ordinary one.
     */
    public final void loadBottomBanner(ViewGroup bannerContainer, TextView labelAd) {
        final WeakReference<ViewGroup> parent = new WeakReference(bannerContainer);
        if (bannerAdConfig != null) {
            displayBanner(parent, labelAd, bannerAdConfig, null);
        }
    }

    /**
     * Looks up the view ad for adViewId: a triggered ad becomes a tappable companion image and is
     * preloaded, while a banner is displayed and, when isMainBanner is set, registered as a main
     * banner.
     */
    public void loadLayoutAd(ViewGroup bannerContainer, TextView labelAd, String adViewId, AdsListener adsListener, boolean isMainBanner) {
        Log.d(TAG, "loadLayoutAd " + adViewId);
        if (PlayBillingManager.getInstance().isAdsFree()) return;

        if (stationAdConfig != null && stationAdConfig.getViewAds().get(adViewId) != null) {
            AdvertisingConfig ad = stationAdConfig.getViewAds().get(adViewId);
            if (ad instanceof TriggeredAdConfig) {
                loadCompanionAd(bannerContainer, (TriggeredAdConfig) ad);
                preloadTriggerAd(ad);
            } else if (ad instanceof BannerAdConfig) {
                final WeakReference<ViewGroup> parent = new WeakReference(bannerContainer);
                if (isMainBanner) {
                    mainBannersAdUnitIds.add(ad.getAdUnit());
                }
                displayBanner(parent, labelAd, ad, adsListener);
            }
        }
    }

    /**
     * Requires stationAdConfig to be set. Every station ad whose ad unit equals adUnitId is
     * handled, so two configs sharing a unit are both rendered into the same container.
     */
    public void loadAdForAdUnitId(ViewGroup bannerContainer, TextView labelAd, AdsListener adsListener, boolean isMainBanner, String adUnitId) {
        Log.d(TAG, "loadAdForAdUnitId");
        if (PlayBillingManager.getInstance().isAdsFree()) return;

        for (AdvertisingConfig ad : stationAdConfig.getStationAds()) {
            if (ad.getAdUnit().equals(adUnitId)) {
                if (ad instanceof TriggeredAdConfig) {
                    loadCompanionAd(bannerContainer, (TriggeredAdConfig) ad);
                    preloadTriggerAd(ad);
                } else if (ad instanceof BannerAdConfig) {
                    final WeakReference<ViewGroup> parent = new WeakReference(bannerContainer);
                    if (isMainBanner) {
                        mainBannersAdUnitIds.add(ad.getAdUnit());
                    }
                    displayBanner(parent, labelAd, ad, adsListener);
                }
            }
        }
    }

    /**
     * Fills the container with the companion image, plays the triggered ad on tap with no delay,
     * and sets a 16:9 height from the screen width. Example: 1080 px wide gives 1080 * 9 / 16 =
     * 607 px with integer division; without a WindowManager the width stays 0 and the height
     * becomes 0.
     */
    private void loadCompanionAd(final ViewGroup parentContainer, TriggeredAdConfig config) {
        parentContainer.setPadding(0, 0, 0, 0);
        ImageView imageView = new ImageView(parentContainer.getContext());
        GlideManager.getGlide(parentContainer.getContext(), config.getCompanionAd())
                .into(imageView);
        parentContainer.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        parentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playTriggeredAd(config, 0);
            }
        });
        //to have 16/9 ratio
        WindowManager window = (WindowManager) parentContainer.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (window != null) {
            window.getDefaultDisplay().getMetrics(metrics);
        }
        int newHeigh = (metrics.widthPixels * 9) / 16;
        Util.setLayoutParamsHeightPixel(parentContainer, newHeigh);
        Util.setLayoutParamsHeightPixel(imageView, newHeigh);
    }

    /**
     * Only direct children are checked, so a banner nested deeper inside the container is not
     * paused.
     */
    public void pauseBannersForParent(ViewGroup viewGroup) {
        if (viewGroup == null) return;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            pauseBanner(child);
        }
    }

    /**
     * Drops every pending banner resume and resets the spacing, so the next resumeBanner call runs
     * at once.
     */
    public void resetResumeAdHandler() {
        Log.d(TAG, "reset aerserv view");

        adResumeHandler.removeCallbacksAndMessages(null);
        lastResumeTimeStamp = 0;
    }

    /**
     * MoPub and Facebook banners keep running; only AdMob and AerServ banners are paused.
     */
    private void pauseBanner(View view) {
        if (view instanceof MoPubView) {
            // MoPub banners are not paused
        } else if (view instanceof com.facebook.ads.AdView) {
            // Facebook banners are not paused
        } else if (view instanceof AdView) {
            Log.d(TAG, "pause admob view " + ((AdView) view).getAdUnitId());
            ((AdView) view).pause();
        } else if (view instanceof AerServAd) {
            Log.d(TAG, "pause aerserv view " + ((AerServBannerExtended) view).getAdUnitId());
            ((AerServAd) view).pause();
        }
    }

    /**
     * Only direct children are resumed, each through the 7 second spacing in resumeBanner.
     */
    public void resumeBannersForParent(ViewGroup viewGroup) {
        if (viewGroup == null) return;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            resumeBanner(child);
        }
    }

    /**
     * Schedules the resume so two resumes are at least 7 seconds apart. Example with a long idle
     * time: a call at t runs at once and sets the stamp to t; a call at t+2000 gets delay 5000 and
     * stamp t+7000; a call at t+3000 gets delta -4000, delay 11000 and stamp t+14000, so they run
     * at t, t+7 s and t+14 s.
     */
    private void resumeBanner(final View view) {

        long currentTimeStamp = System.currentTimeMillis();
        long delta = (currentTimeStamp - lastResumeTimeStamp);
        long delay = 0;
        if (delta < 7000) {
            delay = 7000 - delta;
        }
        lastResumeTimeStamp = currentTimeStamp + delay;
        adResumeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view instanceof MoPubView) {
                    // MoPub banners are not resumed
                } else if (view instanceof com.facebook.ads.AdView) {
                    // Facebook banners are not resumed
                } else if (view instanceof AdView) {
                    Log.d(TAG, "resume admob view " + ((AdView) view).getAdUnitId());
                    ((AdView) view).resume();
                } else if (view instanceof AerServAd) {
                    Log.d(TAG, "resume aerserv view " + ((AerServBannerExtended) view).getAdUnitId());
                    ((AerServAd) view).play();
                }
            }

        }, delay);

    }

    /**
     * Pauses live banners whose ad unit id is registered as main; other banners are left alone.
     */
    @SuppressWarnings("unchecked")
    public void pauseMainBanners() {
        for (WeakReference bannerView : allBanners) {
            Object banner = bannerView.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                if (mainBannersAdUnitIds.contains(adView.getAdUnitId()))
                    pauseBanner(adView);
            } else if (banner instanceof AerServAd) {
                AerServBannerExtended aerServ = (AerServBannerExtended) banner;
                if (mainBannersAdUnitIds.contains(aerServ.getAdUnitId()))
                    pauseBanner(aerServ);
            }
        }
    }

    /**
     * Same as resumeMainBanners(0).
     */
    public void resumeMainBanners() {
        resumeMainBanners(0);
    }

    /**
     * Main banners are not resumed here: tabIndex is posted to TabChangedBus once for every live
     * main banner, and the receiver decides what to show.
     */
    @SuppressWarnings("unchecked")
    public void resumeMainBanners(int tabIndex) {
        for (WeakReference bannerView : allBanners) {
            Object banner = bannerView.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                if (mainBannersAdUnitIds.contains(adView.getAdUnitId())) {
                    TabChangedBus.getInstance().post(tabIndex);
                }
            } else if (banner instanceof AerServAd) {
                AerServBannerExtended aerServ = (AerServBannerExtended) banner;
                if (mainBannersAdUnitIds.contains(aerServ.getAdUnitId())) {
                    TabChangedBus.getInstance().post(tabIndex);
                }
            }
        }
    }

    /**
     * Walks a copy of allBanners so entries can be removed from the real list during the loop.
     * Every match is destroyed, and each match removes one occurrence of the id from
     * mainBannersAdUnitIds.
     */
    @SuppressWarnings("unchecked")
    public void removeMainBannerForAdUnitId(String adUnitId) {
        ArrayList<WeakReference<Object>> allBannersCopy = new ArrayList<>(allBanners);
        for (WeakReference bannerView : allBannersCopy) {
            Object banner = bannerView.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                if (adView.getAdUnitId().equals(adUnitId)) {
                    allBanners.remove(bannerView);
                    mainBannersAdUnitIds.remove(adUnitId);
                    adView.destroy();
                }
            } else if (banner instanceof AerServAd) {
                AerServBannerExtended aerServ = (AerServBannerExtended) banner;
                if (aerServ.getAdUnitId().equals(adUnitId)) {
                    allBanners.remove(bannerView);
                    mainBannersAdUnitIds.remove(adUnitId);
                    aerServ.kill();
                }
            }
        }
    }


    /**
     * Requires stationAdConfig to be set and a view ad to exist for viewId.
     */
    public String getAdUnitIdForViewId(String viewId) {
        AdvertisingConfig view = stationAdConfig.getViewAds().get(viewId);
        return view.getAdUnit();
    }

    /**
     * Returns the ad unit of the last layout config with the given placement, because the loop
     * does not stop at the first match, or null when none has it.
     */
    public String getAdUnitIdForPlacement(LayoutAdConfig.PlacementEnum placementEnum) {
        String adUnit = null;
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof LayoutAdConfig && ((LayoutAdConfig) adConfig).getPlacement() == placementEnum) {
                adUnit = adConfig.getAdUnit();
            }
        }
        return adUnit;
    }

    /**
     * True when getAdUnitIdForPlacement finds a layout ad for that placement.
     */
    public boolean hasStationAdWithPlacement(LayoutAdConfig.PlacementEnum headerPlacement) {
        return getAdUnitIdForPlacement(headerPlacement) != null;
    }

    /**
     * Destroys every live AdMob and AerServ banner and then empties all banner bookkeeping, so
     * banner containers registered earlier are no longer filled when a banner config is mapped.
     */
    @SuppressWarnings("unchecked")
    public void resetBanners() {
        stationBannerViews.clear();
        Iterator it = allBanners.iterator();
        while (it.hasNext()) {
            Object banner = ((WeakReference) it.next()).get();
            if (banner == null) {
                it.remove();
                continue;
            }
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                adView.destroy();
            } else if (banner instanceof AerServAd) {
                AerServAd aerServAd = (AerServAd) banner;
                aerServAd.kill();
            }
        }
        allBanners.clear();
        mainBannersAdUnitIds.clear();
        mainBottomBanners.clear();
    }


    /**
     * Releases the visibility and consent subscriptions and nulls them, so a second call does
     * nothing.
     */
    private void cleanInternal() {
        if (appStateSubscriber != null) {
            appStateSubscriber.unsubscribe();
            appStateSubscriber = null;
        }
        if (userConsentSubscription != null) {
            userConsentSubscription.unsubscribe();
            userConsentSubscription = null;
        }
    }

    /**
     * Cleans the current instance and drops it; getInstance() returns null until initialize runs
     * again.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    /**
     * The upper-case md5 of ANDROID_ID built in the constructor.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns true when the ad takes over starting playback (rewarded or VAST), false when the
     * caller should start playback itself, even if a delayed interstitial will appear. Trigger
     * mappings are cleared even for ads-free users, so no triggered ad fires for them afterwards.
     */
    public boolean showPrerollAds(Stream currentEntry) {
        //1. we have to clean up triggeredAds cause, could have some old items from the prev entry
        triggeredAds.clear();

        if (currentEntry == null || stationAdConfig == null || PlayBillingManager.getInstance().isAdsFree()) {
            return false;
        }

        // 2. load new station ads as per entry
        mapAdsOnTriggersForStation(stationAdConfig.getStationAds());
        // Station ads are mapped first, then channel ads, then stream ads, so for the same trigger
        // a stream config replaces a channel config, which replaces a station config.
        if (currentEntry.getChannel() != null) {
            List<AdvertisingConfig> channelAds = stationAdConfig.getChannelAds().get(currentEntry.getChannel().getId());
            mapAdsOnTriggers(channelAds);
        }
        List<AdvertisingConfig> streamAds = stationAdConfig.getStreamAds().get(currentEntry.getId());
        mapAdsOnTriggers(streamAds);
        //3. Show ad
        Log.d(TAG, "showPrerollAds");
        // Only the PLAY trigger is considered, and it has to pass the free-time, rate, visibility
        // and local-playback checks first.
        TriggeredAdConfig config = triggeredAds.get(TriggersEnum.PLAY);
        if (config == null || !canShowInterstitial(config)) return false;

        // Rewarded ads on PLAY pass isInterstitial true, so a granted reward also updates the last
        // interstitial time.
        if (config instanceof FacebookRewardedConfig || config instanceof AerServRewardedConfig) {
            triggerRewardedAd(config, currentEntry, 0, true);
            return true;
        } else if (config instanceof DFPVastConfig) {
            PlayerManager.getInstance().pause();
            EntryEvent entryEvent = new EntryEvent(currentEntry, EntryEvent.State.NONE, 0);
            PlayerManager.getInstance().updateEntry(entryEvent);
            GeneralActionBus.getInstance().post("show_player");
            setupAndPlayEmbeddedAd((DFPVastConfig) config);
            return true;
        }
        // Other interstitials are shown after interstitialOnPlayDelay seconds while the caller
        // starts playback.
        playTriggeredAd(config, interstitialOnPlayDelay);
        return false;
    }

    /**
     * Ads-free users get an immediate close callback. Otherwise the checks run when the delayed
     * runnable fires, not when it is scheduled, because visibility or timing may change during the
     * delay; delaySec is seconds.
     */
    private void playTriggeredAd(final TriggeredAdConfig ad, long delaySec) {
        Log.d(TAG, "playTriggeredAd " + delaySec);

        // no billing manager before the station screen (a car plays first): not ads free
        if (PlayBillingManager.getInstance() != null && PlayBillingManager.getInstance().isAdsFree()) {
            interstitialClosed();
            return;
        }
        // A null ad, a failed check or an object that is not loaded yet shows nothing and sends no
        // close callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "playTriggeredAd->handler");

                long localFreeTime = ad != null && ad.getFreeTime() != null ? ((long) ad.getFreeTime()) * 1000 : noInterstitialTime;
                long localRate = ad != null && ad.getRate() != null ? ((long) ad.getRate()) * 1000 : interstitialAdRate;
                if (ad != null && canShowInterstitial(localFreeTime, localRate)) {
                    Log.d(TAG, "show interstitial");
                    if (ad instanceof DFPVastConfig) {
                        setupAndPlayEmbeddedAd((DFPVastConfig) ad);
                    } else {
                        // VAST ads are requested now, but every other type must have been
                        // preloaded into loadedAdsMap; nothing is loaded here on demand.
                        if (loadedAdsMap.get(ad.getId()) == null) return;
                        Object object = loadedAdsMap.get(ad.getId());
                        if (object instanceof InterstitialAd) {
                            InterstitialAd loadedAd = (InterstitialAd) loadedAdsMap.get(ad.getId());
                            if (loadedAd.isLoaded()) {
                                loadedAd.show();
                                updateLastInterstitialTime();
                            }
                        } else if (object instanceof PublisherInterstitialAd) {
                            PublisherInterstitialAd loadedAd = (PublisherInterstitialAd) loadedAdsMap.get(ad.getId());
                            if (loadedAd.isLoaded()) {
                                loadedAd.show();
                                updateLastInterstitialTime();
                            }
                        } else if (object instanceof com.facebook.ads.InterstitialAd) {
                            com.facebook.ads.InterstitialAd loadedAd = (com.facebook.ads.InterstitialAd) loadedAdsMap.get(ad.getId());
                            if (loadedAd.isAdLoaded()) {
                                loadedAd.show();
                                updateLastInterstitialTime();
                            }
                        } else if (object instanceof MoPubInterstitial) {
                            MoPubInterstitial loadedAd = (MoPubInterstitial) loadedAdsMap.get(ad.getId());
                            if (loadedAd.isReady()) {
                                Log.d(TAG, "showMoPub");
                                loadedAd.show();
                                updateLastInterstitialTime();
                            } else {
                                Log.d(TAG, "mopub interstitial not loaded");
                            }
                        } else if (object instanceof RewardedVideoAd) {
                            RewardedVideoAd loadedAd = (RewardedVideoAd) loadedAdsMap.get(ad.getId());
                            if (loadedAd.isLoaded()) {
                                loadedAd.show();
                                updateLastInterstitialTime();
                            }
                        } else if (object instanceof com.facebook.ads.RewardedVideoAd) {
                            com.facebook.ads.RewardedVideoAd loadedAd = (com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(ad.getId());
                            if (loadedAd.isAdLoaded()) {
                                Log.d(TAG, "playTriggeredAd->facebookReward->show");
                                loadedAd.show();
                                updateLastInterstitialTime();
                            }
                        } else if (object instanceof AerServInterstitial) {
                            // AerServ objects are shown without a readiness check, and the last
                            // interstitial time is updated right away.
                            AerServInterstitial loadedAd = (AerServInterstitial) loadedAdsMap.get(ad.getId());
                            loadedAd.show();
                            updateLastInterstitialTime();
                        } else if (object instanceof AerServRewardedView) {
                            // An AerServ rewarded view holds its interstitial as its ad view, and
                            // that interstitial is what gets shown.
                            AerServRewardedView loadedAd = (AerServRewardedView) loadedAdsMap.get(ad.getId());
                            AerServInterstitial aerServInterstitial = (AerServInterstitial) loadedAd.getAdView();
                            aerServInterstitial.show();
                            updateLastInterstitialTime();
                        }
                    }
                }
            }
        }, delaySec * 1000);
    }

    /**
     * Plays a VAST ad whose tag URL is the config's ad unit, inside adsContainer, which must be
     * set through setAdsContainer first. A new IMA loader is built on each call; errors resume
     * content playback, and the manager is destroyed when the ad completes.
     */
    private void setupAndPlayEmbeddedAd(final DFPVastConfig vastConfig) {
        Log.d(TAG, "setupAndPlayEmbeddedAd");
        // Setup a listener for adError and adsLoaded

        if (mAdsLoader != null) {
            // The old loader's listeners are removed before anything else, so its callbacks cannot
            // fire once a new request is running, even when this call returns early.
            mAdsLoader.removeAdErrorListener(adErrorListener);
            mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
        }

        // An empty tag URL or a null config counts as an immediately closed ad, so the pending
        // close listener is still notified.
        if (vastConfig == null || StringUtil.isStringEmpty(vastConfig.getAdUnit())) {
            Log.e(TAG, "No VAST ad tag URL specified");
            interstitialClosed();
            return;
        }
        if (playingVastManager != null) {
            playingVastManager.destroy();
        }

        adErrorListener = new AdErrorEvent.AdErrorListener() {
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.e(TAG, "failed to load DFP VAST" + adErrorEvent.getError().toString());
                PlayerManager.getInstance().playCurrent();
                trackAdFailed(vastConfig.getId(), adErrorEvent.getError().toString(), null);
            }
        };
        // Listen for errors from the AdsLoader and start playing ads once the AdsLoader
        // successfully parses the VAST document and fires an
        // AdsManagerLoadedEvent.
        adsLoadedListener = new AdsLoader.AdsLoadedListener() {
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // The loaded manager is kept in a field so entry changes and app visibility can
                // pause, resume or destroy it.
                playingVastManager = adsManagerLoadedEvent.getAdsManager();
                playingVastManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        Log.e(TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
                        PlayerManager.getInstance().playCurrent();
                        trackAdFailed(vastConfig.getId(), adErrorEvent.getError().toString(), null);
                    }
                });
                playingVastManager.addAdEventListener(new AdEvent.AdEventListener() {
                    public void onAdEvent(AdEvent adEvent) {
                        Log.d(TAG, "Event: " + adEvent.getType());
                        switch (adEvent.getType()) {
                            case LOADED:
                                String contenType = adEvent.getAd().getContentType();
                                // The ad's content type decides whether subscribers show the audio
                                // or the video inline layout.
                                if (contenType.contains("audio")) {
                                    updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_AUDIO));
                                } else {
                                    updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_VIDEO));
                                }
                                trackAdLoad(vastConfig.getId(), null);
                                playingVastManager.start();
                                break;
                            // When IMA hands control back to content, the inline layout is hidden
                            // and the close listener is notified.
                            case CONTENT_RESUME_REQUESTED:
                                updateEntry(new AdsEvent(AdsEvent.Type.HIDE_INLINE_VIDEO));
                                interstitialClosed();
                                trackAdVideoDismissed(vastConfig.getId());
                                break;
                            // Completion destroys and clears the manager before restarting the
                            // current entry, so visibility changes no longer touch it.
                            case COMPLETED:
                                if (playingVastManager != null) {
                                    playingVastManager.destroy();
                                    playingVastManager = null;
                                }
                                trackAdVideoSuccess(vastConfig.getId());
                                PlayerManager.getInstance().playCurrent();
                                break;
                            case CLICKED:
                                trackAdClick(vastConfig.getId(), null);
                                break;
                        }
                    }
                });
                playingVastManager.init();
            }
        };

        // Create the ads loader
        ImaSdkSettings imaSdkSettings = new ImaSdkSettings();
        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        // The loader is created from the manager's stored context.
        mAdsLoader = sdkFactory.createAdsLoader(context, imaSdkSettings);
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);

        // Create an AdDisplayContainer
        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        // The container is made visible before the request; hiding it is left to subscribers of
        // the inline ad events.
        adsContainer.setVisibility(View.VISIBLE);
        adDisplayContainer.setAdContainer(adsContainer);
        // Create the ads request
        AdsRequest request = sdkFactory.createAdsRequest();
        String adUnit = vastConfig.getAdUnit();
        request.setAdTagUrl(adUnit);
        request.setAdDisplayContainer(adDisplayContainer);
        mAdsLoader.requestAds(request);
    }

    public void setAdsContainer(RelativeLayout adsContainer) {
        this.adsContainer = adsContainer;
    }

    /**
     * Notifies the listener at most once and then clears it, so repeated close events do not
     * notify again.
     */
    final void interstitialClosed() {
        if (adsListener != null) {
            adsListener.onTriggerAdClosed();
            adsListener = null;
        }
    }

    /**
     * Prefers the first LARGE station banner whose placement is PLAYER or unset; without one, the
     * view ad for viewId is loaded instead, and loadLayoutAd does its own ads-free check.
     */
    public void renderAdsInPlayer(ViewGroup bannerContainer, TextView labelAd, String viewId, AdsListener adsListener) {
        if (stationAdConfig == null) return;
        AdvertisingConfig largeBannerAdConfig = null;
        for (AdvertisingConfig potentialAdConfig : stationAdConfig.getStationAds()) {
            if (potentialAdConfig instanceof BannerAdConfig) {
                BannerAdConfig layoutAdConfig = (BannerAdConfig) potentialAdConfig;
                if (LayoutAdConfig.SizeEnum.LARGE == layoutAdConfig.getSize() &&
                        (layoutAdConfig.getPlacement() == null
                                || layoutAdConfig.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER)) {
                    largeBannerAdConfig = layoutAdConfig;
                    break;
                }
            }
        }
        if (largeBannerAdConfig != null) {
            Log.d(TAG, "renderAdsInPlayer - loadLayoutAd " + largeBannerAdConfig.getAdUnit());
            if (PlayBillingManager.getInstance().isAdsFree()) return;
            final WeakReference<ViewGroup> parent = new WeakReference(bannerContainer);
            displayBanner(parent, labelAd, largeBannerAdConfig, adsListener);
        } else if (!TextUtils.isEmpty(viewId) && stationAdConfig.getViewAds().containsKey(viewId)) {
            loadLayoutAd(bannerContainer, labelAd, viewId, adsListener, false);
        }
    }

    /**
     * Uses the same choice as renderAdsInPlayer but ignores ads-free status, so it can report true
     * for a user who will see nothing.
     */
    public boolean hasPlayerAds(String viewId) {
        if (stationAdConfig == null) return false;
        boolean isAdshowing = false;
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof BannerAdConfig) {
                BannerAdConfig bannerAdConfig = (BannerAdConfig) adConfig;
                if (LayoutAdConfig.SizeEnum.LARGE == bannerAdConfig.getSize() &&
                        (bannerAdConfig.getPlacement() == null
                                || bannerAdConfig.getPlacement() ==LayoutAdConfig.PlacementEnum.PLAYER)) {
                    return true;
                }
            }
        }

        if (!TextUtils.isEmpty(viewId) && stationAdConfig.getViewAds().containsKey(viewId)) {
            isAdshowing = true;
        }
        return isAdshowing;
    }

    /**
     * Requires stationAdConfig to be set. The first AdMob, Facebook or AerServ rewarded config
     * found is used; without one the stream starts right away with no bonus time.
     */
    public void triggerRestrictedAd(Stream startStation, int additionalTime) {
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof AdmobRewardedConfig ||
                    adConfig instanceof FacebookRewardedConfig ||
                    adConfig instanceof AerServRewardedConfig) {
                triggerRewardedAd(adConfig, startStation, additionalTime, false);
                return;
            }
        }
        if (startStation != null) PlayerManager.getInstance().play(startStation);
    }

    /**
     * Each branch starts the stream after a reward or when no ad can show; isInterstitial decides
     * whether a reward also resets the interstitial gap. Bonus time is added only on a reward.
     */
    private void triggerRewardedAd(final AdvertisingConfig adsConfig, final Stream startStation, final int additionalTime, final boolean isInterstitial) {
        if (stationAdConfig == null) return;
        Log.d(TAG, "triggerRewardedAd " + additionalTime + " " + (startStation != null ? startStation.getId() : ""));

        if (adsConfig instanceof AdmobRewardedConfig) {
            // The AdMob rewarded object must already be in loadedAdsMap. Its listener is replaced
            // on every call, so the latest stream and bonus time are used.
            final RewardedVideoAd videoAd = ((RewardedVideoAd) loadedAdsMap.get(adsConfig.getId()));
            videoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    trackAdLoad(adsConfig.getId(), String.valueOf(videoAd.hashCode()));
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    trackAdView(adsConfig.getId(), String.valueOf(videoAd.hashCode()));
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    trackAdDismissed(adsConfig.getId(), String.valueOf(videoAd.hashCode()));
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adsConfig.getAdUnit());
                    RestrictionsManager.getInstance().addBonusTime(additionalTime);
                    if (startStation != null) PlayerManager.getInstance().play(startStation);
                    if (isInterstitial) updateLastInterstitialTime();
                    trackAdRewardSuccess(adsConfig.getId(), String.valueOf(videoAd.hashCode()));
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int error) {
                    trackAdRewardFailed(adsConfig.getId(), error + "", String.valueOf(videoAd.hashCode()));
                }
            });
            // When nothing is loaded, the stream starts immediately; otherwise the player pauses
            // and the ad shows, and playback restarts from onRewarded.
            if (!videoAd.isLoaded()) {
                if (startStation != null) PlayerManager.getInstance().play(startStation);
            } else {
                //Pause current player and show ad
                PlayerManager.getInstance().pause();
                videoAd.show();
            }
        } else if (adsConfig instanceof FacebookRewardedConfig) {
            final com.facebook.ads.RewardedVideoAd videoAd = ((com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(adsConfig.getId()));
            // Without a preloaded Facebook object the method returns without starting the stream.
            if (videoAd == null) return;
            if (videoAd.isAdLoaded()) {
                videoAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d(TAG, "onError " + adError.getErrorCode() + " " + adError.getErrorMessage());
                        trackAdRewardFailed(adsConfig.getId(), adError.getErrorMessage(), String.valueOf(videoAd.hashCode()));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d(TAG, "onAdLoaded");
                        trackAdLoad(adsConfig.getId(), String.valueOf(videoAd.hashCode()));
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d(TAG, "onAdClicked");
                        trackAdClick(adsConfig.getId(), String.valueOf(videoAd.hashCode()));
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d(TAG, "onLoggingImpression");
                        trackAdImpression(adsConfig.getId(), String.valueOf(videoAd.hashCode()));
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        Log.d(TAG, "onRewardedVideoCompleted");
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adsConfig.getAdUnit());
                        RestrictionsManager.getInstance().addBonusTime(additionalTime);
                        if (startStation != null) {
                            PlayerManager.getInstance().play(startStation);
                        } else Log.d(TAG, "nothing to start");
                        videoAd.loadAd();
                        if (isInterstitial) updateLastInterstitialTime();
                        trackAdRewardSuccess(adsConfig.getId(), String.valueOf(videoAd.hashCode()));
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        Log.d(TAG, "onRewardedVideoClosed");
                        trackAdDismissed(adsConfig.getId(), String.valueOf(videoAd.hashCode()));
                    }
                });
            }
            // The Facebook ad is not shown here: the ad and stream are posted to RewardedAdBus for
            // the receiver to show. The listener above is installed only when the ad is already
            // loaded.
            RewardedAdBus.getInstance().post(new RewardedAdEvent(videoAd, startStation));
        } else if (adsConfig instanceof AerServRewardedConfig) {
            AerServRewardedView view = (AerServRewardedView) loadedAdsMap.get(adsConfig.getId());
            final AerServInterstitial  videoAd = (AerServInterstitial) view.getAdView();
            // The listener is set only once per AerServ view, so later calls keep the stream,
            // bonus time and isInterstitial captured by the first call.
            if (view.getListener() == null) {
                view.setListener(new AdsListener() {

                    @Override
                    public void onAdRewarded() {
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adsConfig.getAdUnit());
                        RestrictionsManager.getInstance().addBonusTime(additionalTime);
                        if (startStation != null) PlayerManager.getInstance().play(startStation);
                        else Log.d(TAG, "nothing to start");
                        if (isInterstitial) updateLastInterstitialTime();
                    }

                    @Override
                    public void onAdFailedToLoad() {
                        if (startStation != null) PlayerManager.getInstance().play(startStation);
                        else Log.d(TAG, "nothing to start");
                    }
                });
            }

            Log.d(TAG, "AerServRewarded view preloadSuccess" + view.isPreloadSuccess());

            // The ad shows only after a successful preload; otherwise the stream starts at once.
            if (view.isPreloadSuccess()) {
                videoAd.show();
            } else {
                if (startStation != null) {
                    PlayerManager.getInstance().play(startStation);
                } else Log.d(TAG, "nothing to start");
            }

        }
    }

    /**
     * Stored in memory and in SharedPreferences, so the gap between interstitials holds across
     * restarts.
     */
    private void updateLastInterstitialTime() {
        lastInterstitialTime = System.currentTimeMillis();
        sharedPreferences.edit()
                .putLong(KEY_LAST_INTERSTITIAL_TIME, lastInterstitialTime)
                .apply();
    }

    /**
     * Requires stationAdConfig to be set; returns true for the first ready rewarded ad. An AerServ
     * view counts as ready as soon as it holds an ad object, without a load check.
     */
    public boolean rewardedAdReady() {
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof AdmobRewardedConfig) {
                RewardedVideoAd videoAd = ((RewardedVideoAd) loadedAdsMap.get(adConfig.getId()));
                if (videoAd != null && videoAd.isLoaded()) return true;
            } else if (adConfig instanceof FacebookRewardedConfig) {
                com.facebook.ads.RewardedVideoAd videoAd = ((com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(adConfig.getId()));
                if (videoAd != null && videoAd.isAdLoaded()) return true;
            } else if (adConfig instanceof AerServRewardedConfig) {
                AerServRewardedView videoAd = ((AerServRewardedView) loadedAdsMap.get(adConfig.getId()));
                if (videoAd != null && videoAd.getAdView() != null) return true;
            }
        }
        Log.d(TAG, "no rewareded ad ready");
        return false;
    }

    /**
     * True when a Facebook rewarded object has been created for any station config, whether or not
     * it has finished loading.
     */
    public boolean isRewardedAdFacebook() {
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof FacebookRewardedConfig) {
                com.facebook.ads.RewardedVideoAd videoAd = ((com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(adConfig.getId()));
                if (videoAd != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recorded from log level 1; the station is the one given to setupStationConfigs.
     */
    void trackAdImpression(String id, String extra) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdImpression(station, id, extra);
        }
    }

    void trackAdClick(String id, String extra) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdClick(station, id, extra);
        }
    }

    /**
     * Loads and failed loads are recorded only from log level 3.
     */
    void trackAdLoad(String id, String extra) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdLoad(station, id, extra);
        }
    }

    final void trackAdFailed(String id, String extra, String extra2) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdFailed(station, id, extra, extra2);
        }
    }

    /**
     * Reward, video, view and dismissal events are recorded from log level 2.
     */
    void trackAdRewardSuccess(String id, String extra) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdRewardSuccess(station, id, extra);
        }
    }

    void trackAdRewardFailed(String id, String extra, String extra2) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdRewardFailed(station, id, extra, extra2);
        }
    }

    private void trackAdVideoSuccess(String extra) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdVideoSuccess(station, extra);
        }
    }

    private void trackAdVideoDismissed(String extra) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdVideoDismissed(station, extra);
        }
    }

    final void trackAdView(String id, String extra2) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdView(station, id, extra2);
        }
    }

    void trackAdDismissed(String id, String extra2) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdDismissed(station, id, extra2);
        }
    }

    /**
     * Null after getStationConfig until a banner config is mapped.
     */
    public BannerAdConfig getBannerAdConfig(){
        return this.bannerAdConfig;
    }

    /**
     * Toast anchored bottom-left with a 10 px x offset; the inflated advertisement layout replaces
     * the toast's default view.
     */
    private Toast buildToastMessage() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Toast toast = Toast.makeText(context,
                StringsManager.getInstance().getString(R.string.an_advertisement),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 10, 0);
        toast.setView(inflater.inflate(R.layout.an_advertisement_toast, null));
        return toast;
    }

    /**
     * Sets the flag first so a tick that is already running stops, then cancels the visible toast
     * and every pending tick.
     */
    private void cancelToastMsg() {
        adDissmissed = true;
        if (toastAdMsg != null) {
            //Cancel the current toast message
            toastAdMsg.cancel();
        }
        interstitialHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts a repeating advertisement toast while an AerServ interstitial is up, ending when
     * cancelToastMsg sets the dismissed flag.
     */
    private void showToastMsg() {
        adDissmissed = false;

        final int toastInterval = 2000;

        // The first tick runs 1 second after loading and each later tick 2 seconds after the
        // previous one. Example: loaded at t, toasts appear at t+1 s, t+3 s, t+5 s, and so on.
        Runnable ad_toast = new Runnable() {
            public void run() {
                if (adDissmissed) {
                    if (toastAdMsg != null) {
                        //Cancel the current toast message
                        toastAdMsg.cancel();
                    }
                    interstitialHandler.removeCallbacksAndMessages(null);
                } else {

                    if (toastAdMsg != null) {
                        //Cancel the current toast message
                        toastAdMsg.cancel();
                    }
                    // The previous toast is cancelled before a new one is built, so a long toast
                    // never stacks behind the next one.
                    toastAdMsg = buildToastMessage();
                    toastAdMsg.show();
                    //Schedule the next toast message
                    interstitialHandler.postDelayed(this, toastInterval);
                }
            }
        };

        // The Runnable will be executed after the given delay time
        interstitialHandler.postDelayed(ad_toast, 1000);
    }
}
