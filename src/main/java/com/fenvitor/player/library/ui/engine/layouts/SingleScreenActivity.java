/*
 * Shows one station at a time. It picks the station from the launch intent, then the application
 * default, then a news-source match, then the last used station, then the first configured one. It
 * builds the station selector as a left menu, a top menu or a searchable directory. loadStation
 * waits for the station's layout, data, ad config and channels, optionally waits for the press
 * feed, then calls loadStationView. loadStationView wires per-station managers and event buses and
 * builds the main UI component once the content view has a real width. Failures go to onLoadError,
 * whose error view retries through loadStation, and clean releases every held subscription when
 * the activity is destroyed.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.widget.Space;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.UpdateManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.ads.AppShareManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStation;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdsDialogFragment;
import com.fenvitor.player.library.ui.engine.views.auth.FirebaseAuthSmsStartDialog;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermission;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermissionsBus;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

// TODO move the top menu thing to component
public class SingleScreenActivity extends ReactActivity implements StationSelector, TopMenuHolder {
  /**
   * Preference flag that defaults to true and is written false after the first built layout. The
   * station selector therefore opens by itself only on that first run, and only when there is more
   * than one station.
   */
  private final static String KEY_FIRST_RUN = "single_screen_first_run";
  /**
   * Intent extra names read by initialize, onNewIntent, openContentFromIntent and
   * openViewFromIntent; they are public statics and are not declared final.
   */
  public static String KEY_STATION_ID = "player.key_station_id";
  public static String KEY_NOTIFICATION_ID = "player.key_notification_id";
  public static String KEY_STREAM_ID = "player.key_stream_id";
  public static String KEY_CHANNEL_ID = "player.key_channel_id";
  public static String KEY_ARTICLE_ID = "player.key_article_id";
  public static String KEY_SOURCE_ID = "player.key_source_id";
  /**
   * Only the value "notifications_list" is acted on, in openViewFromIntent, and only when no
   * article id is present.
   */
  public static String KEY_FIRST_VIEW = "player.key_first_view";
  public static String KEY_URL = "player.key_url";
  /**
   * Preference key counting app starts for the SMS sign-in prompt; callFirebaseSmsAuth increments
   * it until ApplicationManager reports the limit exceeded.
   */
  private static String KEY_START_APP_COUNTER = "player.key_start_app_counter";
  /**
   * Set only in DIRECTORY selector mode; favourite and recent emissions refill the directory
   * adapter, and clean unsubscribes both.
   */
  private Subscription favouriteStations;
  private Subscription recentStations;
  /**
   * Assigned only in DIRECTORY mode, so the back-button and list-touch listeners that use it exist
   * only in that mode.
   */
  AutoCompleteTextView tw;
  private StationDirectoryAdapter adapter;
  private SharedPreferences sharedPreferences;

  /**
   * Kept so each station load replaces the previous rewarded-ad listener instead of stacking
   * another one.
   */
  private Subscription rewardedAdsSubscription;

  /**
   * Id of the currently loaded station
   */
  private String stationId;

  /**
   * Menu with list of all the stations
   */
  private android.view.View leftDrawer;

  /**
   * Navigation drawer
   */
  private CustomDrawerLayout drawerLayout;
  /**
   * Loading view
   */
  private ProgressBar loadingView;

  /**
   * Where the station will be added
   */
  private SingleScreenContentView content;

  /**
   * Error view, when and if there are network issues
   */
  private StationLoadErrorView stationLoadErrorView;

  /**
   * Main component
   */
  private UIComponent uiComponent;

  /**
   * What type of menu should be loaded for the current station
   */
  private Application.StationSelectorEnum stationSelectorType = Application.StationSelectorEnum.LEFTMENU;

  /**
   * When user opens the menu with stations, we swipe the layout
   */
  private CardView topMenuHolder;
  /**
   * Position 1.0 means the top menu is closed and 0 means fully open; openTopMenu and closeTopMenu
   * animate between the two.
   */
  private Space topMenuSpace;
  private ResizeAndMoveTransformer topMenuTransformer;

  /**
   * The application load timer starts only when Initializer has no instance yet. It is ended after
   * the first layout in loadStationView, or in onLoadError.
   */
  @Override protected void onCreate() {
    // start measuring the application load time if the app is not initialized yet
    if (Initializer.getInstance() == null) {
      Profiler.getInstance().start("application:load");
    }
    super.onCreate();
  }

  /**
   * Views must be looked up before handleDrawer, because it uses content, topMenuSpace and
   * topMenuHolder. The station id must be resolved before loadStation, which fetches everything by
   * that id.
   */
  @Override protected void initialize() {
    super.initialize();

    // CONFIGURE THE CONTENT, PLAYER, ETC
    Log.d(TAG, "initialize");

    // start view - logo
    setContentView(R.layout.an_single_screen_activity);

    // Holds the first-run flag and the SMS sign-in counters read in callFirebaseSmsAuth.
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    // load view? with loading progress bar, we might want splash too
    loadingView = (ProgressBar) findViewById(R.id.loading_progress);
    // Tints the spinner's drawable with the splash colour using MULTIPLY blending.
    loadingView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.an_splashing_loading_color), PorterDuff.Mode.MULTIPLY);

    /*
     * MAIN STATION VIEW
     */
    content = (SingleScreenContentView) findViewById(R.id.activity_content);
    topMenuHolder = (CardView) findViewById(R.id.top_list_holder);
    topMenuSpace = (Space) findViewById(R.id.spacer);
    // Until the station component is built, only the spinner and the optional logo show; content
    // and the top menu stay hidden.
    loadingView.setVisibility(View.VISIBLE);
    findViewById(R.id.logo).setVisibility(getResources().getBoolean(R.bool.cfg_show_app_logo) ? View.VISIBLE : View.GONE);
    content.setVisibility(View.GONE);
    topMenuHolder.setVisibility(View.GONE);

    // check if we have stationId param from intent; if not, load default station
    stationId = getIntent().getStringExtra(KEY_STATION_ID);

    // Each step below runs only if the previous ones left stationId null.
    if (stationId == null) {
      stationId = ApplicationManager.getInstance().getApplication().getDefaultStationId();
    }

    // Used when neither the intent nor the application default names a station but the intent
    // carries a news source id.
    if (stationId == null && getIntent().getStringExtra(KEY_SOURCE_ID) != null) {  // TODO special case when ?url=... so we have source set and we don't know which station to open be default
      // this is a special case for open from url='demo source',
      // where in the notification, a source id is given (in order to take content from that source)
      List<Station> stations = ApplicationManager.getInstance().getApplication().getStations();

      // The loop does not stop on a match, so when several stations share the same news source the
      // last one in the list wins.
      for (Station s : stations) {
        if (s.getNewsSource() != null && s.getNewsSource().equals(getIntent().getStringExtra(KEY_SOURCE_ID))) {
          stationId = s.getId();
        }
      }
    }

    if (stationId == null) {
      // A saved id is kept only if it still appears in the station list; otherwise it is dropped
      // so a station removed from the config is never opened.
      stationId = ApplicationManager.getLastStationId();

      // check if last saved station id really exists, otherwise, load from the list
      boolean isValid = false;
      if (stationId != null) {
        List<Station> stations = ApplicationManager.getInstance().getApplication().getStations();

        for (Station s : stations) {
          if (s.getId().equals(stationId)) {
            isValid = true;
          }
        }
      }
      if (!isValid) {
        stationId = null;
      }
    }

    // if no default is set, use the first of the list
    if (stationId == null) {
      // Requires at least one configured station; an empty list makes get(0) throw
      // IndexOutOfBoundsException.
      stationId = ApplicationManager.getInstance().getApplication().getStations().get(0).getId();
    }

    Log.d(TAG, "stationId=" + stationId);

    // Suffixes the log tag with the station id, so every later log line names the station.
    TAG = TAG + "-" + stationId; // update TAG with current station ID
    // setup drawer components with stations
    handleDrawer();

    // VIDEO - set always on
    playerSubscription = PlayerManager.getInstance()
        .subscribeToEntryEvents(new Action1<EntryEvent>() {
          // Only video entries affect the screen flag: STARTED keeps the screen on and any other
          // state clears it. Events for non-video entries leave the flag as it is.
          @Override public void call(EntryEvent event) {
            if (event.getEntry() != null && Util.isVideo(event.getEntry())) {
              if (event.getState() != null && event.getState() == EntryEvent.State.STARTED) {
                setScreenOn(true);
              } else {
                setScreenOn(false);
              }
            }
          }
        });

    /*
     * INITIALIZE MAIN COMPONENT
     * load the station layout, station, ad config and channels, then the press feed if any
     */
    loadStation();

    // billing
    PlayBillingManager.initialize(this);

    // local restrictions
    RestrictionsManager.initialize(this);
  }

  /**
   * Opens the URL as a web view inside the main component, so uiComponent must already have been
   * built by the layout callback.
   */
  public void openView(String url) {
    UIObject webViewUIObject = WebView.createUIObject(uiComponent, url);
    uiComponent.openView(webViewUIObject);
  }

  /**
   * Configures the drawer and the top menu for the application's selector type, but fills them
   * only when more than one station exists.
   */
  private void handleDrawer() {
    if (ApplicationManager.getInstance().getApplication().getStationSelector() != null) {
      stationSelectorType = ApplicationManager.getInstance().getApplication().getStationSelector();
    }
    // get a reference to the drawer to control its visibility later
    drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
    // Locked closed by default; only the multi-station LEFTMENU and DIRECTORY branches unlock it,
    // so a single-station app never shows the drawer.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    drawerLayout.setSelectorEnum(stationSelectorType);

    // close
    content.setPosition(-1);

    leftDrawer = findViewById(R.id.an_left_drawer);

    // The transformer starts at 1.0, the closed position, which matches content being placed at -1
    // just above.
    topMenuTransformer = new ResizeAndMoveTransformer(topMenuSpace);
    topMenuTransformer.setTargetMarginTop(0);
    topMenuTransformer.updatePosition(1.0f);

    RecyclerView top_list = (RecyclerView) findViewById(R.id.left_drawer_list);
    View directoryView = findViewById(R.id.left_drawer_directory);

    // With one station none of the branches run, so the lists stay empty and the selector cannot
    // be opened by swipe.
    if (ApplicationManager.getInstance().getApplication().getStations().size() > 1) {
      switch (stationSelectorType) {
        case LEFTMENU:
          drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
          leftDrawer.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.an_left_drawer_width);

          top_list.setVisibility(View.VISIBLE);
          directoryView.setVisibility(View.GONE);

          top_list.setLayoutManager(new LinearLayoutManager(this));

          Map<String, List<Station>> sectionStations = buildSectionStations();

          // One key means every station shares the same section, including the case where none has
          // a section and all fall under the no_section label, so a flat list is enough.
          if (sectionStations.size() == 1) { // no section, just regular list of stations
            top_list.setAdapter(new StationSelectorAdapter(this, stationId, Application.StationSelectorEnum.LEFTMENU));
          } else { // we got multiple section, show it as multiple lists with categories
            List<StationSectionElement> sectionElements = new ArrayList<>();

            // Each section header is followed by its stations. Section order follows HashMap key
            // order, which does not keep configuration order.
            for (String section : new ArrayList<>(sectionStations.keySet())) {
              sectionElements.add(new StationSectionHeader(section));
              for (Station s : sectionStations.get(section)) {
                StationSectionInfo ssi = new StationSectionInfo(s.getId(), s.getName());
                // The logo is set only when the images object exists and its logo string is not
                // empty; otherwise the item has no image.
                if (s.getImages() != null && !StringUtil.isStringEmpty(s.getImages().getLogo())) {
                  ssi.setImage(s.getImages().getLogo());
                }
                sectionElements.add(ssi);
              }
            }

            top_list.setAdapter(new StationSectionSelectorAdapter(this, stationId, sectionElements));
          }
          break;
        case TOPMENU:
          // The top menu starts closed, so content sits at position 1.0 instead of the -1 used by
          // drawer modes.
          content.setPosition(1.0f);
          RecyclerView top_menu = (RecyclerView) findViewById(R.id.top_list);
          top_menu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
          top_menu.setAdapter(new StationSelectorAdapter(this, stationId, Application.StationSelectorEnum.TOPMENU));
          break;
        case DIRECTORY:

          drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

          top_list.setVisibility(View.GONE);
          directoryView.setVisibility(View.VISIBLE);
          final SingleScreenActivity activity = this;

          //search section
          ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
          // Back from the directory clears the search text, hides the keyboard and closes the
          // drawer, in that order.
          backBtn.setOnClickListener(v -> {
            activity.tw.setText("");
            activity.hideKeyboard();
            activity.closeStationSelector();
          });
          //here goes the list of stations
          RecyclerView rec = (RecyclerView) findViewById(R.id.recycler);
          LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
          rec.setLayoutManager(llm);
          adapter = new StationDirectoryAdapter(this);
          rec.setAdapter(adapter);
          // Both the list background and the search header use menu colours from the application
          // config.
          rec.setBackgroundColor(ApplicationManager.getInstance().appMenuBackgroundColor());
          //TODO this map should be in an object declared from outer space
          Map<String, Station> map = new HashMap<>();

          // Indexes stations by id for the directory builders and search; if two stations share an
          // id, the later one overwrites the earlier.
          for (Station s : ApplicationManager.getInstance().getApplication().getStations()) {
            map.put(s.getId(), s);
          }

          favouriteStations = RealmStationManager.getInstance()
              .subscribeToFavouriteStations(realmStations -> {
                // Each favourite emission rebuilds both the favourites list and the full list,
                // because the full list also carries favourite flags.
                List<StationDirectoryInfo> s = activity.buildList(realmStations, map);
                activity.adapter.setFav(s);
                List<StationDirectoryInfo> a = activity.buildFullList(realmStations, map);
                activity.adapter.setAll(a);
                activity.adapter.notifyDataSetChanged();
              });

          recentStations = RealmStationManager.getInstance()
              .subscribeToRecentStations(realmStations -> {
                // A recent-stations emission updates only the recent list.
                List<StationDirectoryInfo> s = activity.buildList(realmStations, map);
                activity.adapter.setRec(s);
                activity.adapter.notifyDataSetChanged();
              });

          findViewById(R.id.search_section).setBackgroundColor(ApplicationManager.getInstance().appMenuHeaderColor());

          tw = (AutoCompleteTextView) findViewById(R.id.simpleSearchView);
          // Tints the left compound drawable of the search field, the search icon, with the header
          // colour.
          tw.getCompoundDrawables()[0].setColorFilter(ApplicationManager.getInstance().appMenuHeaderColor(), PorterDuff.Mode.SRC_ATOP);
          // Search suggestions come from every configured station, in the map's value order.
          SearchStationAdaptor sa = new SearchStationAdaptor(this, 0, new ArrayList<Station>(map.values()));
          tw.setAdapter(sa);
          //When change focus will hide the keyboard
          tw.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
              activity.hideKeyboard();
            }
          });
          //Also if you do touch event on the list it will hide
          rec.setOnTouchListener((view, motionEvent) -> {
            // Returning false leaves the touch unconsumed, so the list still scrolls while the
            // keyboard is dismissed.
            activity.tw.clearFocus();
            return false;
          });
          break;
      }
    }
  }

  /**
   * Groups stations by section, with empty sections under the localized no_section label. For
   * example, A("News"), B(""), C("News") gives {"News":[A,C], no_section:[B]}. Within a section,
   * stations keep list order.
   */
  private Map<String, List<Station>> buildSectionStations() {
    Map<String, List<Station>> rawMap = new HashMap<>();

    for (Station s : ApplicationManager.getInstance().getApplication().getStations()) {
      String key;
      if (TextUtils.isEmpty(s.getSection())) {
        key = StringsManager.getInstance().getString(R.string.no_section);
      } else {
        key = s.getSection();
      }

      // A fresh list is used only when the key is new; otherwise the existing list is extended and
      // put back under the same key.
      List<Station> stations = new ArrayList<>();
      if (rawMap.containsKey(key)) {
        stations = rawMap.get(key);
      }

      stations.add(s);
      rawMap.put(key, stations);
    }

    return rawMap;
  }

  /**
   * Each rewarded-ad event opens a dialog carrying the ad, the current station and the stream that
   * needs the reward. Errors are only logged.
   */
  private void setupRewardedAdsListener() {
    if (rewardedAdsSubscription != null) {
      rewardedAdsSubscription.unsubscribe();
    }
    rewardedAdsSubscription = RewardedAdBus.getInstance().observe()
        .subscribe(rewardedAdEvent -> {

          Log.d(TAG, "Display rewarded ad dialog");

          RewardedAdsDialogFragment dialog = new RewardedAdsDialogFragment();
          dialog.setRewardedVideoAd(rewardedAdEvent.getRewardedVideoAd());
          // The station is read when the event arrives, so it reflects stationId at that moment.
          dialog.setStation(StationManager.getInstance().getStation(stationId));
          dialog.setStream(rewardedAdEvent.getRestrictedStream());

          Util.showDialog(getSupportFragmentManager(), dialog, "dialog");
        }, (Action1<Throwable>) throwable -> Log.e(TAG, "Could not handle rewarded subscription", throwable));
  }

  /**
   * Runs once the station data, and the press feed if any, have arrived. It records the station,
   * wires the per-station listeners, and then on the UI thread fetches the layout and builds the
   * main component after the content view has a width.
   */
  private void loadStationView() {
    Log.d(TAG, "loadStationView");

    // reset data for this station
    ApplicationManager.getInstance().setLastStationId(stationId);
    AnalyticsManager.getInstance().trackStationView(StationManager.getInstance().getStation(stationId));

    // set rewarded watch ads
    setupRewardedAdsListener();

    // The load subscriptions have delivered what was needed, so they are dropped here, including
    // the one whose callback led here.
    cleanSubscriptions();

    // Ends the timer started in loadStation; onLoadError ends it on the failure path.
    Profiler.getInstance().end("station:loadStation");

    // load station player (every time new station is loaded)
    PlayerManager.getInstance().initStation(stationId);

    // Runs on every station load, so the SMS sign-in prompt can appear again after a station
    // switch.
    callFirebaseSmsAuth();

    // on start - delete cached files
    RecordingsManager.getInstance()
        .deleteOldFiles(stationId, ChannelsManager.getInstance().getChannels(stationId));

    // Replaces any earlier bus subscription so each action string is handled once.
    if (generalActionSubscription != null) {
      generalActionSubscription.unsubscribe();
    }
    generalActionSubscription = GeneralActionBus.getInstance().observe().subscribe(new Action1<String>() {
      @Override public void call(String s) {

        // Null messages are ignored.
        if (s == null) { // weird, but happens, so i won't leave it null
          return;
        }

        // A plain "ctl" uses the station's contact number from CTLManager. A string containing ":"
        // overrides it with everything after the first four characters, so "ctl:100" calls "100".
        if (s.startsWith("ctl")) {
          // open call with s or station number...
          String contactNumber = CTLManager.getInstance().getPhone(stationId); // station should have the contact number?
          Station station = StationManager.getInstance().getStation(stationId);
          if (s.contains(":")) {
            contactNumber = s.substring(4);
          }
          CTLManager.getInstance()
              .call(SingleScreenActivity.this, getSupportFragmentManager(), station, contactNumber);
        } else if (s.startsWith("stream")) {
          // "stream-42" becomes "42". The stream then toggles: it pauses if it is the last entry
          // and already STARTED, otherwise it plays.
          String stream_id = s.substring(7); // ["stream-"]

          Stream stream = ChannelsManager.getInstance().getStream(stream_id);

          EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();

          if (lastEvent.getEntry() != null && lastEvent.getEntry().getId().equals(stream_id) && lastEvent.getState() == EntryEvent.State.STARTED) {
            PlayerManager.getInstance().pause();
          } else {
            PlayerManager.getInstance().play(stream);
          }
        } else if (s.equals("show_paywall")) {
          Intent intent = new Intent(SingleScreenActivity.this, BillingActivity.class);
          startActivity(intent);
        } else if (s.startsWith("open_url")) {
          // Everything after "open_url-" is handed to the system browser; for example,
          // "open_url-x" opens "x".
          Actions.invokeSystemBrowser(SingleScreenActivity.this, s.substring(9)); // ["open_url-"]
        }
      }
    }, new Action1<Throwable>() {
      // Errors are only printed. An Rx error ends this subscription, so later actions go unhandled
      // until the next loadStationView subscribes again.
      @Override public void call(Throwable throwable) {
        throwable.printStackTrace();
      }
    });

    // View changes and component creation happen on the UI thread, whichever thread delivered the
    // station data.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        content.setVisibility(View.VISIBLE);

        try {
          Station station = StationManager.getInstance().getStation(stationId);

          // If the station can no longer be found, the activity finishes instead of showing an
          // empty screen.
          if (station == null) {
            // it can occur when the station is deleted from the server
            finish();
            return;
          }

          // add current station config for adsmanager
          AdsManager.getInstance().resetBanners();
          // Banners are reset before the new station's ad config is applied, so no banner setup
          // carries over from the previous station.
          AdsManager.getInstance().setupStationConfigs(SingleScreenActivity.this, station);

          // reset news/smartnews news
          NewsManager.getInstance().resetSourceStation(stationId);
          // News and smart news are both pointed at the current station before the component that
          // shows them is created.
          SmartNewsManager.getInstance().resetSourceStation(stationId);

          // fetch live schedule
          StationScheduleManager.getInstance().setupLiveScheduleForStation(stationId);

          Profiler.getInstance().start("station:getLayout");
          // limit(1) means only the first layout emission builds a component; later emissions are
          // ignored.
          StationManager.getInstance().getLayout(stationId).limit(1).subscribe(
              new Action1<UIObject>() {
                @Override public void call(final UIObject uiComponentInfo) {
                  Profiler.getInstance().end("station:getLayout");
                  // wait for layout
                  content.getViewTreeObserver()
                      .addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                        // Fires on every layout pass until content has a non-zero width. The
                        // listener then removes itself first, so the component is built only once
                        // and with real dimensions.
                        public void onGlobalLayout() {
                          Log.d(TAG, "global layout " + content.getWidth() + " "
                              + content.getHeight());
                          //To make sure it has proper span size

                          if (content.getWidth() > 0) {

                            content.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            try {
                              loadingView.setVisibility(View.GONE);

                              // station_id is added to the root params before creation, so the
                              // component can read which station it belongs to.
                              uiComponentInfo.getParams().addAttribute(new UIAttribute("station_id", stationId));

                              // The typename attribute picks the component class; params and
                              // private params are passed on as they are.
                              uiComponent = UIComponentFactory.getUIComponent(uiComponentInfo.getAttribute("typename").getValue().toString(), // first component is the type
                                  uiComponentInfo.getParams(), // second component is the params
                                  uiComponentInfo.getPrivateParams(), // third component is the private params
                                  SingleScreenActivity.this, null, getSupportFragmentManager());

                              int width = content.getWidth();
                              int height = content.getHeight();
                              // The component is sized from the content view measured in this
                              // layout pass.
                              uiComponent.setWidth(width);
                              uiComponent.setHeight(height);
                              content.addView(uiComponent.getView());
                              // Intent content is opened only now, because these calls go through
                              // uiComponent.openView and need the component to exist.
                              openContentFromIntent(getIntent());
                              openViewFromIntent(getIntent());

                              /// open station selector if first run
                              if (sharedPreferences.getBoolean(KEY_FIRST_RUN, true) && ApplicationManager.getInstance()
                                  .getApplication()
                                  .getStations()
                                  .size() > 1) {
                                showStationSelector();
                              }
                              // Written false whether or not the selector opened, so a
                              // single-station first run also uses up the flag.
                              sharedPreferences.edit().putBoolean(KEY_FIRST_RUN, false).apply();
                              // now and then ask to share the app (the manager spaces the prompts)
                              AppShareManager.getInstance().shareApp(getSupportFragmentManager());
                            } catch (Exception e) {
                              // Any failure while building the component is tracked as a LAYOUT
                              // "Parse" error and replaced by the error view.
                              e.printStackTrace();
                              // send error event
                              AnalyticsManager.getInstance()
                                  .trackError(station, Event.NameEnum.LAYOUT, "Parse", e);
                              onLoadError();
                            }

                            // Runs on both the success and the failure path, after the content
                            // changes.
                            content.requestLayout();

                            // track loading time
                            long duration = Profiler.getInstance().end("application:load");
                            if (duration > 0 && AnalyticsManager.getInstance() != null) {
                              AnalyticsManager.getInstance().trackLoadTime(duration / 1000);
                            }

                            // initializations
                            if (UpdateManager.getInstance() == null) {
                              // UpdateManager is created only if no instance exists yet, using the
                              // station loaded at that time.
                              UpdateManager.initialize(stationId);
                              UpdateManager.getInstance().updateData(SingleScreenActivity.this);
                            }
                          }
                        }
                      });
                  // a layout pass even when the content is already laid out (retry after a load error)
                  content.requestLayout();
                }
              }, new Action1<Throwable>() {
                // Layout errors are only printed; the error view is not shown on this path.
                @Override public void call(Throwable throwable) {
                  throwable.printStackTrace();
                }
              });
        } catch (Exception e) {
          // Exceptions thrown while setting up the managers or subscribing are only printed.
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * This method is making a simple validation against preferences <br/>
   * If we configured smsauth to be active, that's tried on main activity launch
   * against the user's current app usage
   */
  private void callFirebaseSmsAuth() {
    // Runs only when SMS auth is enabled in resources and nobody is signed in with FirebaseAuth.
    if (getResources().getBoolean(R.bool.cfg_enable_sms_auth)) {
      int app_starts = sharedPreferences.getInt(KEY_START_APP_COUNTER, 0);

      if (FirebaseAuth.getInstance().getCurrentUser() == null) {

        // Below the start limit, the counter grows by one per call. Once the limit is exceeded,
        // the counter stops growing and a dialog may be shown on every call.
        if (ApplicationManager.getInstance().countAppStartsExcedeed(app_starts)) {

          // In hard-stop mode the dialog shows only while the user's skip count has not exceeded
          // its limit; otherwise it always shows.
          if (ApplicationManager.getInstance().isHardStop()) {
            int skip_times = sharedPreferences.getInt(FirebaseAuthSmsStartDialog.KEY_SMS_AUTH_SKIP_COUNTER, 0);

            if (!ApplicationManager.getInstance().countSkipExcedeed(skip_times)) {
              FirebaseAuthSmsStartDialog login = new FirebaseAuthSmsStartDialog();

              login.show(getFragmentManager(), "dialog");
            }
          } else {
            FirebaseAuthSmsStartDialog login = new FirebaseAuthSmsStartDialog();

            login.show(getFragmentManager(), "dialog");
          }
        } else {
          // The counter is saved with apply(), so the write happens asynchronously.
          sharedPreferences.edit().putInt(KEY_START_APP_COUNTER, app_starts + 1).apply();
        }
      }
    }
  }

  /**
   * Drops the load subscriptions, closes both timers and shows or refreshes the error view on the
   * UI thread.
   */
  private void onLoadError() {
    Log.d(TAG, "onLoadError");

    cleanSubscriptions();

    Profiler.getInstance().end("station:loadStation");
    Profiler.getInstance().end("application:load");

    runOnUiThread(new Runnable() {

      @Override public void run() {
        // The first failure builds the error view, whose retry calls loadStation. Later failures
        // find the view already there and only call onError on it.
        if (stationLoadErrorView == null) {
          // The error view receives both the requested station and the last saved station.
          stationLoadErrorView = new StationLoadErrorView(SingleScreenActivity.this, ApplicationManager.getInstance()
              .getStation(stationId), ApplicationManager.getInstance()
              .getStation(ApplicationManager.getLastStationId())) {
            @Override protected void onRetry() {
              loadStation();
            }
          };

          loadingView.setVisibility(View.GONE);
          content.setVisibility(View.VISIBLE);
          // Removes any component that was partly added before the error view is shown.
          content.removeAllViews();
          content.addView(stationLoadErrorView, ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
          stationLoadErrorView.onError();
        }
      }
    });
  }

  /**
   * stationSubscription holds the zipped station load, and pressSubscription holds the press-feed
   * fetch; cleanSubscriptions releases both.
   */
  Subscription stationSubscription;
  Subscription pressSubscription;

  /**
   * Setting the fields to null makes repeated calls harmless no-ops.
   */
  private void cleanSubscriptions() {
    if (stationSubscription != null) {
      stationSubscription.unsubscribe();
      stationSubscription = null;
    }

    if (pressSubscription != null) {
      pressSubscription.unsubscribe();
      pressSubscription = null;
    }
  }

  /**
   * Starts both timers and clears any earlier load before subscribing, so a retry never runs two
   * loads at once.
   */
  private void loadStation() {
    Profiler.getInstance().start("station:loadStation");

    cleanSubscriptions();

    Profiler.getInstance().start("station:getStation");

    // zip waits for both chains. The layout must arrive before the station is fetched, and the ad
    // config before the channels. An error in either chain reaches the error handler below.
    stationSubscription = Observable.zip(
        StationManager.getInstance()
            .getLayout(stationId)
            .flatMap(new Func1<UIObject, Observable<Station>>() {
              @Override public Observable<Station> call(UIObject uiComponentConfig) {
                return StationManager.getInstance().getStationObservable(stationId);
              }
            }), AdsManager.getInstance().getStationConfig(stationId).flatMap(new Func1<StationAdConfig, Observable<List<Channel>>>() {
          @Override public Observable<List<Channel>> call(StationAdConfig stationAdConfig) {
            return ChannelsManager.getInstance().getObservable(stationId);
          }
        }), new Func2<Station, List<Channel>, Boolean>() {
          // Called once per zipped pair, and limit(1) keeps only the first. The Boolean it returns
          // is only logged.
          @Override public Boolean call(Station station, List<Channel> channels) {
            Log.d(TAG, "finish calls");

            Log.d(TAG, "getStaiton=" + Profiler.getInstance().end("station:getStation"));

            // With a news source, the view waits until the press categories load. The categories
            // themselves are not used here, and a fetch error shows the error view.
            if (station.getNewsSource() != null) { // we have source, we need to load the press feed
              Log.d(TAG, "load press");

              pressSubscription = PressManager.getInstance()
                  .getNewsCategories(station.getNewsSource())
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<List<NewsPostCategory>>() {
                    @Override public void call(List<NewsPostCategory> newsPostCategories) {
                      Log.d(TAG, "load press call");
                      loadStationView();
                    }
                  }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                      Log.d(TAG, "press error");
                      throwable.printStackTrace();
                      onLoadError();
                    }
                  });
            } else {
              Log.d(TAG, "all OK");
              loadStationView();
            }

            return true;
          }
        }).limit(1).subscribe(new Action1<Boolean>() {
          @Override public void call(Boolean aBoolean) {
            Log.d(TAG, "Initialization successful");
          }
        }, new Action1<Throwable>() {
          // On failure the station timer is closed, the subscriptions are released and the error
          // view is shown.
          @Override public void call(Throwable throwable) {
            Log.d(TAG, "initialization failed on loading station");

            throwable.printStackTrace();
            Profiler.getInstance().end("station:getStation");
            cleanSubscriptions();
            onLoadError();
          }
        });
  }

  /**
   * Acts on the first extra present, in this order: stream, channel, article, URL. If none is
   * present, it falls back to autoplay. Notification tracking happens independently of which one
   * opens.
   */
  private void openContentFromIntent(Intent intent) {
    Log.d(TAG, "openContentFromIntent");

    if (stationId == null) {
      return;
    }

    if (intent.getStringExtra(KEY_NOTIFICATION_ID) != null) {
      // notification was opened
      AnalyticsManager.getInstance()
          .trackNotificationOpened(stationId, intent.getStringExtra(KEY_NOTIFICATION_ID));
    }

    if (intent.getStringExtra(KEY_STREAM_ID) != null) { // view request with a stream as parameter

      Log.d(TAG, "openStream id=" + intent.getStringExtra(KEY_STREAM_ID));

      String stream_id = intent.getStringExtra(KEY_STREAM_ID);
      List<Channel> channels = ChannelsManager.getInstance().getChannels(stationId);

      // With no channels, nothing plays and autoplay is not tried.
      if (channels == null || channels.size() == 0) {
        return;
      }

      // Plays the first stream with a matching id across channels in order. If none matches,
      // nothing plays and there is no autoplay fallback.
      for (Channel c : channels) {
        for (Stream s : c.getStreams()) {
          if (s.getId().equals(stream_id)) {
            PlayerManager.getInstance().play(s);
            return; // end
          }
        }
      }
    } else if (intent.getStringExtra(KEY_CHANNEL_ID) != null) {

      Log.d(TAG, "openChannel id=" + intent.getStringExtra(KEY_CHANNEL_ID));

      // The channel's program view is opened on top of the main component.
      UIObject uiComponentInfo = ProgramChannelView.createUIObject(uiComponent, intent.getStringExtra(KEY_CHANNEL_ID));
      uiComponent.openView(uiComponentInfo);
    } else if (intent.getStringExtra(KEY_ARTICLE_ID) != null) {

      Log.d(TAG, "openArticle id=" + intent.getStringExtra(KEY_ARTICLE_ID) + " source=" + intent.getStringExtra(KEY_SOURCE_ID));

      UIObject uiComponentInfo = PressArticleView.createUIObject(uiComponent, intent.getStringExtra(KEY_ARTICLE_ID));
      // The source id travels with the article as press_source and may be null.
      uiComponentInfo.getParams().addAttribute(new UIAttribute("press_source", intent.getStringExtra(KEY_SOURCE_ID)));
      uiComponent.openView(uiComponentInfo);
    } else if (intent.getStringExtra(KEY_URL) != null) { // TODO: UI platform
      Log.d(TAG, "openURL url=" + intent.getStringExtra(KEY_URL));

      UIObject uiComponentInfo = WebView.createUIObject(uiComponent, intent.getStringExtra(KEY_URL));
      uiComponent.openView(uiComponentInfo);
    } else {
      // Reached only when the intent carries none of the stream, channel, article or URL extras.
      autoPlay();
    }
  }

  /**
   * Does nothing if something is already playing. When autoplay is enabled, it plays the first
   * audio stream found across the station's channels in order.
   */
  private void autoPlay() {
    if (PlayerManager.getInstance().isPlaying()) {
      return;
    }

    if (BooleanUtil.getBooleanValue(ApplicationManager.getInstance().getAutoPlay())) {
      List<Channel> channels = ChannelsManager.getInstance().getChannels(stationId);

      if (channels == null || channels.size() == 0) {
        return;
      }

      for (Channel c : channels) {
        for (Stream s : c.getStreams()) {
          if (Util.isAudio(s)) {
            PlayerManager.getInstance().play(s);
            return; // end
          }
        }
      }
    }
  }

  @Override public void onBackPressed() {
    // The component gets the back press first. The exit prompt appears only when there is no
    // component or the component does not consume the press.
    if (uiComponent == null || !uiComponent.onBackPressed()) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

      // set dialog message
      alertDialogBuilder.setTitle(getString(R.string.an_exit_prompt));
      // On yes, the task is finished, using finishAndRemoveTask from API 21 and finishAffinity
      // before that, and then the process is killed, so the next launch starts with fresh static
      // state.
      alertDialogBuilder.setPositiveButton(R.string.an_yes, (dialog, which) -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          finishAndRemoveTask();
        } else {
          finishAffinity();
        }
        Process.killProcess(Process.myPid());
      });
      // A null listener means no simply dismisses the dialog.
      alertDialogBuilder.setNegativeButton(R.string.an_no, null);

      // create alert dialog
      AlertDialog alertDialog = alertDialogBuilder.create();

      // show it
      alertDialog.show();
    }
  }

  /**
   * The same station reuses this screen and only opens the requested content. Any other station,
   * or an intent that resolves to no station id, relaunches the activity with
   * FLAG_ACTIVITY_CLEAR_TASK.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    Log.d(TAG, "onNewIntent");

    String newStationId = intent.getStringExtra(KEY_STATION_ID);
    // Uses the same last-match news-source lookup as initialize when the intent has no station id.
    if (newStationId == null && getIntent().getStringExtra(KEY_SOURCE_ID) != null) { // TODO special case when ?url=... so we have source set and we don't know which station to open be default
      // this is a special case for open from url='demo source',
      // where in the notification, a source id is given (in order to take content from that source)
      List<Station> stations = ApplicationManager.getInstance().getApplication().getStations();

      for (Station s : stations) {
        if (s.getNewsSource() != null && s.getNewsSource().equals(getIntent().getStringExtra(KEY_SOURCE_ID))) {
          newStationId = s.getId();
        }
      }
    }

    // Both ids must be non-null and equal; otherwise the else branch relaunches.
    if (stationId != null && newStationId != null && stationId.equals(newStationId)) {
      // same station
      openContentFromIntent(intent);
      openViewFromIntent(intent);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    }
  }

  /**
   * If the intent asks for the notifications list as first view,
   * open the notification list view on top
   * @param intent the received intent
   */
  private void openViewFromIntent(Intent intent) {
    // An article id takes priority, so the notifications list is not opened on top of an article.
    if (intent.getStringExtra(KEY_FIRST_VIEW) != null && intent.getStringExtra(KEY_ARTICLE_ID) == null) {
      if (intent.getStringExtra(KEY_FIRST_VIEW).equals("notifications_list")) {
        uiComponent.openView(NotificationsList.createUIObject(uiComponent, false));
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    Log.d(TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));

    // Permission results are wrapped and posted to UserPermissionsBus so views waiting on a
    // request can react, and then passed to super.
    UserPermission userPermission = new UserPermission(requestCode, permissions, grantResults);
    UserPermissionsBus.getInstance().post(userPermission);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override protected void onResume() {
    super.onResume();

    // onResume marks the app visible and onPause marks it hidden, so AppStateManager follows
    // whether this screen is in the foreground.
    AppStateManager.getInstance().setAppVisible(true);
  }

  @Override protected void onPause() {
    super.onPause();

    AppStateManager.getInstance().setAppVisible(false);
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  /**
   * Station is no longer used, so remove data from memory
   */
  public void clean() {
    // content is set to null here, so nothing can be loaded into this activity after clean runs.
    if (content != null) {
      content.removeAllViews();
      content = null;
    }

    if (uiComponent != null) {
      uiComponent.clean();
      uiComponent = null;
    }

    // The player, action-bus, rewarded-ad and directory subscriptions are all released and nulled,
    // and then the load subscriptions through cleanSubscriptions.
    if (playerSubscription != null) {
      playerSubscription.unsubscribe();
      playerSubscription = null;
    }

    if (generalActionSubscription != null) {
      generalActionSubscription.unsubscribe();
      generalActionSubscription = null;
    }

    if (rewardedAdsSubscription != null) {
      rewardedAdsSubscription.unsubscribe();
      rewardedAdsSubscription = null;
    }

    if (favouriteStations != null) {
      favouriteStations.unsubscribe();
      favouriteStations = null;
    }

    if (recentStations != null) {
      recentStations.unsubscribe();
      recentStations = null;
    }

    cleanSubscriptions();
  }

  // should the screen be lit or not?
  private void setScreenOn(final boolean state) {
    // Posts to the UI thread so the window flag changes there, whatever thread delivers the player
    // event.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (state) {
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
    });
  }

  /**
   * playerSubscription is set in initialize, and generalActionSubscription in loadStationView;
   * both are released in clean.
   */
  private Subscription playerSubscription;
  private Subscription generalActionSubscription;

  @Override protected void onDestroy() {
    // Releases views and subscriptions before super.onDestroy.
    clean();

    super.onDestroy();
  }

  @Override public void showStationSelector() {
    // DIRECTORY and LEFTMENU use the side drawer; any other selector type uses the animated top
    // menu.
    if (isLeftDrawer()) {
      drawerLayout.openDrawer(leftDrawer, true);
    } else {
      openTopMenu();
    }
  }

  @Override public void openTopMenu() {
    // Animates from 1.0 (closed) down to 0 (open) over 500 ms, moving the menu and the content on
    // each frame.
    ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0);
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        updateTopMenuPosition((float) animation.getAnimatedValue());
      }
    });
    anim.setDuration(500);
    anim.start();
  }

  @Override public void closeTopMenu() {
    // Runs the reverse animation, from 0 to 1.0; at 1.0 updateTopMenuPosition hides the holder.
    ValueAnimator anim = ValueAnimator.ofFloat(0, 1.0f);
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        updateTopMenuPosition((float) animation.getAnimatedValue());
      }
    });
    anim.setDuration(500);
    anim.start();
  }

  /**
   * Delegates to the component, and reports true when no component has been built yet.
   */
  @Override public boolean isTopScrollable() {
    if (uiComponent != null) {
      return uiComponent.isTopScrollable();
    } else {
      return true;
    }
  }

  public void closeStationSelector() {
    if (isLeftDrawer()) {
      drawerLayout.closeDrawer(leftDrawer, true);
    } else {
      closeTopMenu();
    }
  }

  @Override public String toString() {
    return super.toString() + " - " + stationId;
  }

  /**
   * Selector types shown in the side drawer; TOPMENU is not in the list, so it uses the top menu.
   */
  private static final List<Application.StationSelectorEnum> LEFT_DRAWER = new ArrayList<Application.StationSelectorEnum>() {
    {
      add(Application.StationSelectorEnum.DIRECTORY);
      add(Application.StationSelectorEnum.LEFTMENU);
    }
  };

  private boolean isLeftDrawer() {
    return LEFT_DRAWER.contains(stationSelectorType);
  }

  private void updateTopMenuPosition(float position) {
    // Any position below 1.0 shows the holder, so 0.5 is visible and 1.0 is hidden.
    if (position >= 1.0f) {
      topMenuHolder.setVisibility(View.GONE);
    } else {
      topMenuHolder.setVisibility(View.VISIBLE);
    }

    topMenuTransformer.updatePosition(position);
    // Content moves by the same position value as the top menu.
    content.setPosition(position);
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
    // Uses the decor view's window token, so the keyboard hides whichever view holds focus.
    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
  }

  /**
   * Builds directory entries only for stored records whose station is still configured, keeping
   * the record order and copying the favourite and recent flags and timestamps.
   */
  private List<StationDirectoryInfo> buildList(List<RealmStation> realmStations, Map<String, Station> map) {
    List<StationDirectoryInfo> lst = new ArrayList<>();
    for (RealmStation realmS : realmStations) {
      // Records for stations that are no longer configured are logged and skipped.
      if (!map.containsKey(realmS.getStationId())) {
        Log.e(TAG, "Could not find station:" + realmS.getStationId() + "inside current list");
        continue;
      }

      StationDirectoryInfo info = new StationDirectoryInfo("");
      Station station = map.get(realmS.getStationId());
      info.setName(station.getName());
      info.setId(realmS.getStationId());
      if (station.getImages() != null) {
        info.setLogo(station.getImages().getLogo());
      }
      info.setFavourite(realmS.isFavourite());
      info.setRecent(realmS.isRecent());
      info.setRecentTimestamp(realmS.getMarkedAsRecentTimestamp());
      info.setFavouriteTimestamp(realmS.getMarkedAsFavouriteTimestamp());
      lst.add(info);
    }
    return lst;
  }

  /**
   * All the list of station will appear on the search section, but also we will have the favourites on top
   */
  private List<StationDirectoryInfo> buildFullList(List<RealmStation> realmStations, Map<String, Station> map) {
    List<StationDirectoryInfo> lst = new ArrayList<>();
    // Indexes records by station id; if duplicate ids exist, the last record wins.
    Map<String, RealmStation> fastRealmStationsAccess = new HashMap<>();
    for (RealmStation realmS : realmStations) {
      fastRealmStationsAccess.put(realmS.getStationId(), realmS);
    }
    for (Station s : map.values()) {
      StationDirectoryInfo info = new StationDirectoryInfo("");
      info.setName(s.getName());
      info.setId(s.getId());
      if (s.getImages() != null) {
        info.setLogo(s.getImages().getLogo());
      }
      if (fastRealmStationsAccess.containsKey(s.getId())) {
        RealmStation realmS = fastRealmStationsAccess.get(s.getId());
        info.setFavourite(realmS.isFavourite());
        info.setRecent(realmS.isRecent());
        info.setRecentTimestamp(realmS.getMarkedAsRecentTimestamp());
        info.setFavouriteTimestamp(realmS.getMarkedAsFavouriteTimestamp());
      }
      lst.add(info);
    }

    return lst;
  }
}
