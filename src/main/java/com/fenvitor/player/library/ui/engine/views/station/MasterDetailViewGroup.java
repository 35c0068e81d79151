/*
 * Lays out the app's root screen: a main component, a bottom player inside a sliding-up panel, an
 * optional left drawer component and a bottom ad banner, with detail views stacked over the main
 * content. generateView builds the children from the "main", "bottom" and "left" config
 * attributes, wires drawer and panel listeners, and subscribes to buses for player entries, ad
 * state, full screen, HTML, CTL and general actions. openView pushes detail views onto detailStack
 * with a slide-in animation; popDetailStack, goBack, onBackPressed and the "show_home" action take
 * them off again, and the detail field tracks the top of the stack. Banner and panel visibility
 * are recomputed through setHideBanner, setHidePlayer and setFullScreenView whenever the player,
 * the panel or the top detail changes. clean cleans the child components and unsubscribes the
 * subscription fields it checks.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateEvent;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.LinkedList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

//todo The master detail layout is used most of the time for the root viewgroup.
//in this case, it acts as a bridge between the the current main content and bottom
//bar with player (which can either be a sliding up panel or a normally added view at the bottom)
//as well as being a container for loading the details for the current main content (e.g.) a detail
//view.
//It is something that needs to be evaluated further as to why it has become so complex and see
//if we can simplify it.
public class MasterDetailViewGroup extends UIComponent implements DetailPresenter {
    /**
     * Type name returned by getTYPENAME.
     */
    public static final String TYPENAME = "master_detail_with_overlay";
    //used so we can detect if the auto-hide timeout has passed and hide the bottom bar
    private static final int WHAT_HIDE_BOTTOM = 1;
    //holds the detail components
    private LinkedList<DetailView> detailStack = new LinkedList<>();
    /**
     * Filled from the default display of the window manager in generateView.
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Mirrors the last value from FullScreenStatusBus; onBackPressed uses it to choose between
     * collapsing the panel and posting a request to leave full screen.
     */
    private boolean fullScreen = false;
    /**
     * Holds the bottom component; its panel state drives banner visibility, pausing of the main
     * banners, back handling and isTopScrollable.
     */
    private SlidingUpPanelLayout slidingLayout;
    private UIComponent main;
    private UIComponent bottom;
    private UIComponent left;
    private FrameLayout mainContainer;
    private FrameLayout bottomContainer;
    private FrameLayout leftContainer;
    //display settings
    //height when collapsed, in px, for the bottom cpanel
    private int collapsedPanelHeight = 0;
    //flag to reflect option to show the popup player when starting with an audio content
    private boolean openPlayerForAudio = false;
    //flag to reflect option to show the popup player when launching the app (even before the user
    //hits play)
    private boolean openPlayerAtAppStart = false;
    /**
     * Root of the inflated layout cast to DrawerLayout; its lock mode decides whether openDrawer
     * and closeDrawer act at all.
     */
    private DrawerLayout drawerLayout;
    /**
     * Updated by the drawer listener; isTopScrollable delegates to main only while this is
     * STATE_IDLE.
     */
    private int drawerState = DrawerLayout.STATE_IDLE;
    //flag to reflect option to autohide the bottom bar after x seconds
    private boolean bottomAudoHide = false;
    //flag to reflect option to autohide the bottom bar after x seconds, value in seconds
    private int bottomAutoHideDelay = 5;
    //action so we know that the user wants to hide bottom bar on close
    //if there's a slide up panel showing
    private boolean bottomHideOnClose = false;
    /**
     * Top of detailStack, or null when the stack is empty; the pop paths reassign it to
     * detailStack.getLast() after each removal, and the "show_home" loop relies on that.
     */
    private DetailView detail;
    /**
     * These subscriptions are unsubscribed and nulled in clean when set.
     */
    private Subscription updateAdsStateSubscription;
    private Subscription entryStateSubscription;
    private Subscription stationSubscription;
    private Subscription openHtmlBusSubscription;
    private Subscription fullScreenStatusSbuscription;
    private Subscription generalActionSubscription;
    private Subscription openCTLBusSubcription;
    //last known panel state
    private SlidingUpPanelLayout.PanelState lastPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
    //handler used for the auto hide bottom bar display
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message is posted by the entry listener after playback pauses, ends, stops or
            // fails, and removed when another state arrives; if the panel is not collapsed the
            // hide is deferred through bottomHideOnClose, which the panel listener honours on the
            // next COLLAPSED state.
            if (msg.what == WHAT_HIDE_BOTTOM) {
                //hide only if collapsed, otherwise hide when the panel gets collapsed
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    hideBottom();
                } else {
                    bottomHideOnClose = true;
                }
            }
        }
    };
    //container for the main content
    private View contentView;
    //contianer for the detail content
    private FrameLayout detailContent;
    /**
     * Null when no "status_background" attribute is configured, in which case the status bar
     * colour is left alone.
     */
    private Integer statusBarColor;
    //whether to show the advertisement label for the bottom banner
    private boolean showAdvertisementText;
    private View revealView;
    private ViewGroup adView;
    private View adViewContainer;
    private TextView adViewLabel;
    /**
     * Pixel height of the banner container; used as the container height, as the bottom padding of
     * the panel and as the margin offset for the show and hide animations.
     */
    private int adContainerBannerHeight;
    /**
     * Set true at the end of generateView and cleared by the first posted entry event that carries
     * a non-null entry.
     */
    private boolean cleanStart;
    private Subscription adEventsSubscription;
    //todo revisit this. way to complex and there should be an easier to
    //way to determine this
    private boolean isOpened() {
        // True only when the last reported panel state is EXPANDED; passed to resumeBanners when
        // the app becomes visible again.
        return lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    /**
     * Reads display options from the UI attributes; defaults are audio popup on, popup at start
     * off, auto-hide off with a 5 second delay.
     */
    public MasterDetailViewGroup(AppCompatActivity contenxt, UIComponent parent, FragmentManager fm, UIObject model, UIObject station) {
        super(contenxt, parent, fm, model, station);
        openPlayerForAudio = getUIAttributeBooleanValue("popup_player_for_audio", true);
        openPlayerAtAppStart = getUIAttributeBooleanValue("popup_player_on_app_start", false);
        bottomAudoHide = getUIAttributeBooleanValue("bottom_auto_hide", false);
        bottomAutoHideDelay = getUIAttributeIntValue("bottom_auto_hide_delay", 5);
        //read status bar color (if any)
        statusBarColor = getUIAttributeColorValue("status_background");
        showAdvertisementText = getContext().getResources().getBoolean(R.bool.show_advertisement_bottom_banner);
    }

    @Override
    public void clearDetailStack() {
        Log.d(TAG, "clearDetailStack");

        // Removes every entry but the newest from the front of the stack without animation, then
        // popDetailStack slides the remaining one out. For a stack of A, B, C, A and B are removed
        // and cleaned at once and C animates away; with one entry only the pop runs.
        if (detail != null && detailStack != null && detailStack.size() > 1) {
            while (detailStack.size() > 1) {
                DetailView d = detailStack.removeFirst();
                detailContent.removeView(d.getView());
                d.clean();
            }
        }
        popDetailStack();
    }

    @Override
    protected View generateView() {

        // Inflated without a parent; the view is attached by the caller of generateView.
        View masterLayout = getLayoutInflater().inflate(R.layout.an_master_detail_view, null);

        // init the display metrics
        WindowManager wm = (WindowManager) masterLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // The taller container dimension is used when the advertisement label is shown above the
        // banner.
        adContainerBannerHeight = getContext().getResources().getDimensionPixelSize(showAdvertisementText ? R.dimen.an_container_banner_ad_height : R.dimen.an_banner_ad_height);

        // create the main, bottom and left components from config
        UIObject mainConfig = (UIObject) getUIAttribute("main").getValue();
        // "main" and "bottom" are read without a null check, so both must be present in the
        // config; "left" is optional and yields null.
        UIObject bottomConfig = (UIObject) getUIAttribute("bottom").getValue();
        UIObject leftConfig = getUIAttributeUIObjectValue("left", null);

        main = UIComponentFactory.getUIComponent(mainConfig.getAttribute("typename").getValue().toString(),
                mainConfig.getParams(), mainConfig.getPrivateParams(), getContext(), this, getFragmentManager());

        // The main component's parent height is this component's height minus twice the container
        // banner dimension; for a height of 1000 and a dimension of 60 it gets 880.
        main.setParentHeight(getHeight() - getContext().getResources().getDimensionPixelSize(R.dimen.an_container_banner_ad_height) * 2);
        bottom = UIComponentFactory.getUIComponent(bottomConfig.getAttribute("typename").getValue().toString(),
                bottomConfig.getParams(), bottomConfig.getPrivateParams(), getContext(), this, getFragmentManager());

        // Without a "left" config, left stays null, nothing is added to leftContainer and the
        // drawer is locked closed below.
        if (leftConfig != null) left = UIComponentFactory.getUIComponent(leftConfig.getAttributeStringValue("typename", ""),
                leftConfig.getParams(), leftConfig.getPrivateParams(), getContext(), this, getFragmentManager());

        slidingLayout = (SlidingUpPanelLayout) masterLayout.findViewById(R.id.sliding_layout);
        mainContainer = (FrameLayout) masterLayout.findViewById(R.id.main);
        revealView = masterLayout.findViewById(R.id.reveal_view);
        bottomContainer = (FrameLayout) masterLayout.findViewById(R.id.bottom);

        contentView = masterLayout.findViewById(R.id.master_detail_content);

        detailContent = (FrameLayout) masterLayout.findViewById(R.id.detailContent);

        // add the main and bottom views
        mainContainer.setVisibility(View.VISIBLE);
        mainContainer.addView(main.getView());
        bottomContainer.addView(bottom.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The layout root must be a DrawerLayout, otherwise this cast throws.
        drawerLayout = (DrawerLayout) masterLayout;

        leftContainer = (FrameLayout) masterLayout.findViewById(R.id.left);

        if (left != null){
            log("left is", left.getTYPENAME());
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            leftContainer.addView(left.getView());
        }else{
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Records every drawer state change so isTopScrollable can tell when the drawer is
        // settling or being dragged.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                drawerState = newState;
            }
        });

        // setup & add the ads views;
        adView = (ViewGroup) masterLayout.findViewById(R.id.bottomBanner);
        adViewLabel = (TextView) masterLayout.findViewById(R.id.bottomBannerLabel);
        adViewContainer = masterLayout.findViewById(R.id.adViewContainer);
        // Fixes the container height before the banner is loaded so the layout reserves the right
        // space.
        adViewContainer.getLayoutParams().height = adContainerBannerHeight;
        //handle pause & resume for ads visibility
        updateAdsStateSubscription = UpdateAdStateBus.getInstance().observe()
                .subscribe(new Action1<UpdateAdStateEvent>() {
                    @Override
                    public void call(UpdateAdStateEvent event) {
                        Log.d(TAG, "update ads state");
                        event.getAction();
                        // Banners under adView are paused or resumed in every case; main banners
                        // only while the panel is collapsed, because the panel listener already
                        // pauses them on EXPANDED and resumes them on COLLAPSED.
                        if(event.isActionPause()){
                            AdsManager.getInstance().pauseBannersForParent(adView);
                            if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){
                                AdsManager.getInstance().pauseMainBanners();
                            }
                        } else if(event.isActionPlay()) {
                            AdsManager.getInstance().resumeBannersForParent(adView);
                            if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                                AdsManager.getInstance().resumeMainBanners();
                            }
                        }
                    }
                }, e -> {
                    e.printStackTrace();
                });

        // Runs before setFullScreenView because showBottom needs the collapsedPanelHeight computed
        // there, and it also registers the panel listener that tracks lastPanelState.
        setupSlidingPlayer();

        // default setup for normal view
        setFullScreenView(false);

        // The remaining listeners are attached after all child views and containers are assigned,
        // since their handlers use adView, slidingLayout and detailContent.
        setupBackListener(masterLayout);

        setupGeneralActionListener();
        setupFullScreenListener();
        setupOpenHtmlListener();
        setupOpenCTLListener();

        /* handle when app goes to background/foreground */
        AppStateManager.getInstance().getAppVisibleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    // Only the visible transition is handled; banners resume with the panel's
                    // expanded flag so the player state is taken into account.
                    if (b) {
                        AdsManager.getInstance().resumeBanners(isOpened());
                    }
                }, e -> Log.e(TAG, "How on earth can we have an error here?", e));

        // With auto-hide on, the bottom panel starts hidden even though setFullScreenView above
        // may have shown it.
        if (bottomAudoHide) {
            hideBottom();
        }
        cleanStart = true;

        // open the player shortly after start, unless a detail is already open
        if (openPlayerAtAppStart) {
            // After one second the start-up flag is cleared and the player is expanded only if no
            // detail has been opened in the meantime.
            masterLayout.postDelayed(() -> {
                openPlayerAtAppStart = false;
                if (detailStack.size() == 0) openSlider();
            }, 1000);
        }

        // Runs last so the banner is loaded into the fully set-up container; ad-free users get the
        // banner hidden instead.
        setupAd();

        return masterLayout;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        //if there is a status bar color, apply it after the first layout change
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Applies the configured status bar colour once the first layout pass is done; the
                // listener removes itself so later layouts do not reapply it.
                if (statusBarColor != null) {
                    Util.setStatusBarColor(getContext(), statusBarColor);
                }
                //remove this listener so it's applied only once
                view.removeOnLayoutChangeListener(this);
            }
        });
    }

    private void setupOpenHtmlListener() {
        MasterDetailViewGroup self = this;
        openHtmlBusSubscription = OpenHtmlBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    //when set, open a new layer for the html
                    if (s != null) {
                        // A non-null string is wrapped in a WebView UI object and opened as a new
                        // detail through the one-argument openView.
                        self.openView(WebView.createUIObject(self, s));
                    }
                }, e -> {
                    e.printStackTrace();
                });
    }

    private void setupOpenCTLListener() {
        MasterDetailViewGroup self = this;
        openCTLBusSubcription = OpenCTLBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    //when set, execute the ctl
                    if (!StringUtil.isStringEmpty(s)) {
                        // Empty strings are ignored; other strings are executed as CTL against the
                        // station looked up by this component's station id.
                        CTLManager.getInstance().call(self.getContext(), self.getFragmentManager(), StationManager.getInstance().getStation(self.getStationId()), s);
                    }
                }, e -> {
                    Log.e(TAG, "Could not handle open ctl bus", e);
                });
    }

    //listen to full screen state changes so we can adjust ui accordingly
    private void setupFullScreenListener() {
        MasterDetailViewGroup self = this;
        fullScreenStatusSbuscription = FullScreenStatusBus.getInstance()
                .observe()
                .subscribe(b -> {
                    // Touch on the panel is disabled during full screen so the player cannot be
                    // dragged down; onBackPressed posts a full-screen exit request instead.
                    self.fullScreen = b;
                    // disable collapsing when full screen is on
                    if (b) {
                        self.slidingLayout.setTouchEnabled(false);
                    } else {
                        self.slidingLayout.setTouchEnabled(true);
                    }
                }, e -> {
                    e.printStackTrace();
                });
    }

    //listen for any action like close or open the popup player
    private void setupGeneralActionListener() {
        MasterDetailViewGroup self = this;
        generalActionSubscription = GeneralActionBus.getInstance().observe()
                .subscribe(s -> {
                    self.log("execute action", s);
                    // Action strings are matched exactly except "purchase_premium", which is
                    // compared ignoring case; unknown actions are only logged.
                    if (s.equals("show_player")) {
                        self.openSlider();
                    } else if (s.equals("open_left_menu")) {
                        self.openDrawer();
                    } else if (s.equals("show_home")) {
                        if (detailStack != null) {
                            // Each pass removes the current top view, cleans it, drops the last
                            // stack entry and moves detail to the new last entry, without
                            // animation; once the stack is empty the normal banner and bottom
                            // layout is restored.
                            while (detailStack.size() > 0) {
                                View detailView = detail.getView();
                                detailContent.removeView(detailView);
                                detail.clean();
                                detailStack.removeLast();
                                if (detailStack.size() > 0) {
                                    detail = detailStack.getLast();
                                } else {
                                    detail = null;
                                    setFullScreenView(false);
                                }
                            }
                        }
                    } else if (s.equals("close_left_menu")) {
                        self.closeDrawer();
                    } else if (s.equalsIgnoreCase("purchase_premium")) {
                        // Hides the banner with animation, removes the ad views and hides the
                        // label; afterwards showAdBanner returns early because adView has no
                        // children.
                        hideAdBanner(true);
                        self.adView.removeAllViews();
                        self.adViewLabel.setVisibility(View.GONE);
                    }
                }, e -> {
                    e.printStackTrace();
                });
    }

    private void setupAd() {
        // Ad-free users never get a banner loaded.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            hideAdBanner(true);
            return;
        }
        log("setupAd", adView.getVisibility());
        // The label is handed over only when the advertisement text is enabled, so the ads manager
        // can update it.
        AdsManager.getInstance().loadBanner(adView, showAdvertisementText ? adViewLabel : null);
    }

    private void setupBackListener(View masterLayout) {

        MasterDetailViewGroup self = this;

        // handle events from devices with hardware buttons
        masterLayout.setOnKeyListener(((v, keyCode, event) -> {
            self.log("onKey " + keyCode);
            return false;
        }));
    }

    private void setupSlidingPlayer() {
        // lastPanelState is updated on every change, DRAGGING included, so isOpened reads false
        // while dragging. EXPANDED applies the bottom component's banner preference and pauses the
        // main banners; other settled states apply this component's own preference.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                super.onPanelStateChanged(panel, previousState, newState);
                Log.d(TAG, "onPanelStageChanged " + newState.name());
                lastPanelState = newState;
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    MasterDetailViewGroup.this.setHideBanner(bottom != null
                            ? bottom.getHideBanner() : getHideBanner(), true);
                    AdsManager.getInstance().resetResumeAdHandler();
                    AdsManager.getInstance().pauseMainBanners();
                } else if (newState != SlidingUpPanelLayout.PanelState.DRAGGING) {
                    MasterDetailViewGroup.this.setHideBanner(getHideBanner(), true);
                }

                // On COLLAPSED the main banners resume, a hide deferred by the auto-hide handler
                // is carried out, and the status bar colour is reapplied.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    AdsManager.getInstance().resetResumeAdHandler();
                    AdsManager.getInstance().resumeMainBanners();
                    if (bottomHideOnClose) hideBottom();
                    if (statusBarColor != null) {
                        Util.setStatusBarColor(getContext(), statusBarColor);
                    }
                }
            }
        });

        // The starting panel height comes from the first stream of the station's first channel, so
        // the channel list and its stream list must be non-empty. YouTube streams take the YouTube
        // height, other video the video height, everything else the top bar height.
        Stream initialStream = ChannelsManager.getInstance().getChannels(getStationId()).get(0).getStreams().get(0);

        if (initialStream.getType() == Stream.TypeEnum.YOUTUBE) {
            Log.d(TAG, "initialCollapsedPanelHeight=120");
            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube);
        } else if (Util.isVideo(initialStream)) {
            Log.d(TAG, "initialCollapsedPanelHeight=90");
            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
        } else {
            Log.d(TAG, "initialCollapsedPanelHeight=32");
            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
        }

        // don't do this if the bottom is auto hide
        if (!bottomAudoHide) {
            showBottom();
        }

        // if the bottom element is a panel slid listener, add it to the
        // parent panel listeners
        if (bottom instanceof SlidingUpPanelLayout.PanelSlideListener && slidingLayout != null) {
            // A bottom component that implements the slide listener receives panel events as well;
            // clean removes it again.
            slidingLayout.addPanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) bottom);
        }
        // listen to starting streams for correctly detecting collapsedPanelHeight
        entryStateSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(final EntryEvent e) {
                // Events without an entry are ignored entirely.
                if (e.getEntry() == null) return;

                //post to ui thread so we can safely use the state since it's already set correctly
                //(preventing any state duplicates)
                if (MasterDetailViewGroup.this.view != null) {
                    // Work is posted to the view's thread so the player state read inside matches
                    // the event; when the view is null the event is dropped.
                    MasterDetailViewGroup.this.view.post(new Runnable() {
                        @Override
                        public void run() {
                            cleanStart = false;
                            //when ready, show panel
                            if (e.getState() == EntryEvent.State.NONE) {
                                // NONE recomputes the height for the entry and shows the bottom
                                // panel unless auto-hide is on.
                                setPanelHeight(e.getEntry());
                                //don't do this if the bottom is auto hide
                                if (!bottomAudoHide) {
                                    showBottom();
                                }
                            }

                            // PREPARING or STARTED while the panel is not expanded updates the
                            // height and shows the bottom. After 500 ms the panel expands for
                            // video, or for audio when openPlayerForAudio is set and the top
                            // detail does not hide the player.
                            if ((e.getState() == EntryEvent.State.PREPARING || e.getState() == EntryEvent.State.STARTED)
                                    && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                                setPanelHeight(e.getEntry());

                                //open panel for video content when preparing or started
                                //for audio, open panel only if configured
                                if (Util.isVideo(e.getEntry()) ||
                                        (openPlayerForAudio && (detail == null || !detail.getHidePlayer()))) {
                                    //expand the panel after a short delay
                                    slidingLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //todo change the way this works to ensure that master panel layout  is initialized
                                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                        }
                                    }, 500);
                                }

                                //on start_preparing (just start download)
                                showBottom();
                            }

                            // Stopping states schedule the auto-hide message when enabled; with
                            // the default delay of 5 seconds it fires after 5000 ms. Any other
                            // state cancels a pending hide, hides the banner only for YouTube and
                            // clears the deferred hide flag.
                            if (e.getState() == EntryEvent.State.PAUSED || e.getState() == EntryEvent.State.END ||
                                    e.getState() == EntryEvent.State.STOPPED || e.getState() == EntryEvent.State.ERROR) {
                                //when paused/stopped/end, we should autohide after the specified time
                                if (bottomAudoHide) {
                                    handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM, bottomAutoHideDelay * 1000);
                                }

                                setHideBanner(false, false);
                            } else {
                                handler.removeMessages(WHAT_HIDE_BOTTOM);

                                if (e.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                                    //hide only for youtube
                                    setHideBanner(true, false);
                                } else {
                                    setHideBanner(false, false);
                                }

                                bottomHideOnClose = false;
                            }
                        }
                    });
                }
            }
        });

        // SHOW_INLINE_VIDEO switches to the video height and applies it at once. HIDE_INLINE_VIDEO
        // reverts to the top bar height only when the last player entry is not video, and only
        // updates the field, so the new height takes effect on the next showBottom call.
        adEventsSubscription = AdsManager.getInstance().subscribeToEntryEvents(e -> {
            switch (e.getType()) {
                case SHOW_INLINE_VIDEO:
                    collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
                    Log.d(TAG, "showInlineVideo");
                    Log.d(TAG, "updateCollapsedPanelHeight=120");
                    showBottom();
                    break;
                case HIDE_INLINE_VIDEO:
                    Log.d(TAG, "hideInlineVideo");
                    if(PlayerManager.getInstance().getLastEvent() != null &&
                            !Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())){
                        collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
                        Log.d(TAG, "updateCollapsedPanelHeight=32");
                    }
                    break;
                default:
                    return;
            }
        });
    }

    @Override
    public synchronized void openView(UIComponent parent, UIObject params) {

        // Synchronized, so two concurrent open requests cannot push interleaved entries onto
        // detailStack.
        hideKeyboard();

        // some views don't add a default "params" for all their children
        if (params.getParams() == null) {
            // Ensures params.getParams() is non-null for the height check and component creation
            // below.
            UIObject o = new UIObject();
            params.addAttribute(new UIAttribute("params", o));
        }

        // The target is applied to this component and then to the parent.
        params.applyTarget(this);
        params.applyTarget(parent);

        Log.d(TAG, "openView " + params.getAttribute("typename").getValue().toString());

        // all details are full screen
        if (params.getPrivateParams().getAttribute("height") == null &&
                params.getParams().getAttribute("height") == null) {
            // A detail without an explicit height in either params or private params gets "100%",
            // so it covers the content area.
            params.getPrivateParams().addAttribute(new UIAttribute("height", "100%"));
        }

        UIComponent next = UIComponentFactory.getUIComponent(params.getAttribute("typename").getValue().toString(),
                params.getParams(), params.getPrivateParams(), getContext(), this, getFragmentManager());

        // A null component from the factory leaves the screen unchanged.
        if (next != null) {

            // prevent page overlapping
            if (detail != null && next.equals(detail.getDetail())) {
                // Opening a component equal to the current top detail is treated as a duplicate
                // click: the player is collapsed if expanded and nothing is pushed.
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    closeSlider();
                }
                log("duplicate clicks detected");
                return;
            }
            //track the view tap
            AnalyticsManager.getInstance().trackViewTap(getStation(), parent.getViewId());

            //check to see if we need to perform a custom action before opening a view
            if (ViewUtil.executeCustomAction(this, next)) {
                // When a custom action handles the component, no DetailView is created and the
                // stack is unchanged.
                Log.d(TAG, "customOpen");
            } else {
                //using an intermediary class for easier tracking of detail along
                //with selected menu, hide player and hide banner state as well as any
                //other details which needs tracking.
                DetailView view = new DetailView(this, next);

                //keep reference of the current detail
                detail = view;

                //add view
                detailContent.addView(detail.getView());

                //add reference to the stack so we can track and pop when needed
                detailStack.add(detail);

                //for now collapse the player and disable menu while transitioning
                closeSlider();
                // The new detail is already top of the stack here, so the banner and player
                // updates that follow use its preferences; showBottom inside setHidePlayer returns
                // early when the detail hides its banner.
                closeDrawer();

                //update the banner state
                setHideBanner(detail.getHideBanner(), false);

                //and hide player if necessary
                setHidePlayer(detail.getHidePlayer());

                //play push in animation
                playAnimation(detail, AnimationDirection.OPEN);
            }
        }
    }

    private void playAnimation(DetailView view, AnimationDirection direction) {
        // Animates the x position of the current top detail over 200 ms. OPEN moves it from the
        // container width to 0, CLOSE from 0 to the width; with a width of 1080, OPEN slides from
        // 1080 to 0.
        View dv = detail.getView();
        ValueAnimator animator;

        if (direction == AnimationDirection.CLOSE) {
            animator = ValueAnimator.ofInt(0, mainContainer.getWidth());
        } else {
            animator = ValueAnimator.ofInt(mainContainer.getWidth(), 0);
        }

        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //ensure visibility is correct
                dv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The opened callback fires only after the slide-in completes. The close branch
                // checks membership first so a view already removed by an earlier close is not
                // removed or cleaned twice.
                if (direction == AnimationDirection.OPEN) {
                    //notify when the animation is finished that the view is open
                    view.onViewOpened();
                } else {
                    //already removed from the stack by an earlier close
                    if (!detailStack.contains(view)) return;
                    //remove view
                    detailContent.removeView(dv);
                    //clean view
                    view.clean();
                    //remove from stack
                    if (detailStack.size() > 0) detailStack.remove(view);
                    //set current reference to the last item in the stack
                    if (detailStack.size() > 0) {
                        // The previous detail becomes current again and its banner and player
                        // preferences are reapplied.
                        detail = detailStack.getLast();
                        //and set the detail state if there's one
                        if (detail != null) {
                            setHideBanner(detail.getHideBanner(), false);
                            setHidePlayer(detail.getHidePlayer());
                        } else {
                            setFullScreenView(false);
                        }
                    } else {
                        detail = null;
                        setFullScreenView(false);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animated value becomes the view's x offset in pixels.
                int value = (int) animation.getAnimatedValue();
                dv.setX(value);
            }
        });

        animator.start();
    }

    @Override
    public void popDetailStack() {
        Log.d(TAG, "popDetailStack");
        // The stack is not changed until the close animation ends, so detail still points at the
        // closing view while it slides out.
        if (detail != null) {
            playAnimation(detail, AnimationDirection.CLOSE);
        }
        hideKeyboard();
    }

    private void setFullScreenView(boolean v) {

        log("setFullScreenView", v);
        // hide components outside the content
        if (v == false) {
            setHideBanner(false, false);
            if (!bottomAudoHide || PlayerManager.getInstance().isPlaying()) {
                showBottom();
            }
        } else {
            setHideBanner(true, false);
            hideBottom();
        }
    }

    private void setHideBanner(boolean hideBanner, boolean force) {
        log("setHideBanner", hideBanner, force);
        //hide from detail if necessary
        if (hideBanner || shouldHideBanner()) {
            hideAdBanner(force);
        } else {
            showAdBanner(force);
        }
    }

    private void setHidePlayer(boolean hidePlayer) {
        log("setHidePlayer", hidePlayer);

        // Same rule as leaving the full-screen view: showing waits for playback when auto-hide is
        // enabled.
        if (!hidePlayer) {
            if (!bottomAudoHide || PlayerManager.getInstance().isPlaying()) {
                showBottom();
            }
        } else {
            hideBottom();
        }
    }

    //todo move these method into the bottomPanelManager
    private void hideBottom() {
        Log.d(TAG, "hideBottom");
        // Clears the deferred hide flag, collapses the panel height to 0, marks it HIDDEN and
        // drops the bottom padding of the content.
        bottomHideOnClose = false;
        slidingLayout.setPanelHeight(0);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), 0);
    }

    private void showBottom() {
        // A top detail that hides its banner also keeps the bottom panel from showing.
        if (detail != null && detail.getHideBanner()) {
            //skip showing bottom for detail views which don't show ads
            return;
        }

        Log.d(TAG, "showBottom collapsedPanelHeight=" + collapsedPanelHeight);
        // The content gets bottom padding equal to the panel height so the collapsed player does
        // not cover it; a HIDDEN panel is brought back to COLLAPSED.
        slidingLayout.setPanelHeight(collapsedPanelHeight);
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), collapsedPanelHeight);
    }

    private void hideAdBanner(boolean animate) {
        Log.d(TAG, "hideAdBanner");
        // Without animation the panel padding is removed and the container goes GONE at once. With
        // animation, nothing happens if adView is already GONE; otherwise the margin moves from 0
        // to minus the banner height after 100 ms over 150 ms, then the container goes GONE.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
        if (!animate) {
            slidingLayout.setPadding(0, 0, 0, 0);
            adViewContainer.setVisibility(View.GONE);
            return;
        }

        if (adView.getVisibility() == View.GONE) {
            return;
        }

        final ValueAnimator anim = ValueAnimator.ofInt(0, -adContainerBannerHeight);
        anim.setStartDelay(100);
        anim.setDuration(150);
        anim.addUpdateListener(valueAnimator -> {
            params.bottomMargin = (int) valueAnimator.getAnimatedValue();
            adView.setLayoutParams(params);
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                adViewContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        anim.start();
    }

    private boolean shouldHideBanner() {
        // Starts from this component's preference, uses the bottom component's while the panel is
        // expanded, and forces hiding while YouTube is playing or when the ads manager has no
        // banner config.
        boolean hidePanel = getHideBanner();
        if (bottom != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            hidePanel = bottom.getHideBanner();
        }
        //but also for youtube
        boolean isYoutube = PlayerManager.getInstance().isPlaying() &&
                PlayerManager.getInstance().getLastEvent() != null &&
                PlayerManager.getInstance().getLastEvent().getEntry() != null &&
                PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.YOUTUBE;

        if (isYoutube) {
            hidePanel = true;
        }

        if (AdsManager.getInstance() != null && AdsManager.getInstance().getBannerAdConfig() == null) {
            hidePanel = true;
        }

        return hidePanel;
    }

    private void showAdBanner(boolean animate) {
        Log.d(TAG, "showAdBanner");
        // Returns early for ad-free users, for an empty adView (hiding the container), for a top
        // detail or bottom component that hides the banner or player, and, when animating, for a
        // container that is already visible.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        if (adView.getChildCount() == 0) {
            adViewContainer.setVisibility(View.GONE);
            return;
        }

        Log.d(TAG, "bannerHeight=" + adContainerBannerHeight);

        if (detail != null && detail.getHideBanner()) {
            //skip showing bottom for detail views which don't show ads
            return;
        }

        if (bottom != null && bottom.getHidePlayer()) {
            return;
        }

        if (!animate) {
            adViewContainer.setVisibility(View.VISIBLE);
            slidingLayout.setPadding(0, 0, 0, adContainerBannerHeight);
            return;
        }
        if (adViewContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
        final ValueAnimator anim = ValueAnimator.ofInt(-adContainerBannerHeight, 0);
        anim.setStartDelay(100);
        anim.setDuration(150);
        anim.addUpdateListener(valueAnimator -> {
            params.bottomMargin = (int) valueAnimator.getAnimatedValue();
            // The panel padding grows with the animation fraction; for a banner height of 100, a
            // fraction of 0.4 gives 40 pixels.
            slidingLayout.setPadding(0, 0, 0, (int) (adContainerBannerHeight * valueAnimator.getAnimatedFraction()));
            adView.setLayoutParams(params);
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                adViewContainer.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.start();
    }

    //todo move adview and all its configs into the ads bottom component when implemented

    @Override
    public void clean() {
        // The key listener set in setupBackListener is detached first.
        if (view != null) {
            view.setOnKeyListener(null);
        }

        if (main != null) {
            main.clean();
            main = null;
        }

        if (bottom != null) {
            bottom.clean();
            // Removes the slide listener added in setupSlidingPlayer when the bottom component
            // implements it.
            if (bottom instanceof SlidingUpPanelLayout.PanelSlideListener) {
                slidingLayout.removePanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) bottom);
            }
            bottom = null;
        }

        if (detail != null) {
            detail.clean();
            detail = null;
        }

        if (updateAdsStateSubscription != null) {
            updateAdsStateSubscription.unsubscribe();
            updateAdsStateSubscription = null;
        }

        if (entryStateSubscription != null) {
            entryStateSubscription.unsubscribe();
            entryStateSubscription = null;
        }

        if (stationSubscription != null) {
            stationSubscription.unsubscribe();
            stationSubscription = null;
        }

        if (openHtmlBusSubscription != null) {
            openHtmlBusSubscription.unsubscribe();
            openHtmlBusSubscription = null;
        }

        if (openCTLBusSubcription != null) {
            openCTLBusSubcription.unsubscribe();
            openCTLBusSubcription = null;
        }

        if (fullScreenStatusSbuscription != null) {
            fullScreenStatusSbuscription.unsubscribe();
            fullScreenStatusSbuscription = null;
        }

        if (generalActionSubscription != null) {
            generalActionSubscription.unsubscribe();
            generalActionSubscription = null;
        }

        // The parent's clean runs last, after the child components are cleaned and the
        // subscriptions are released.
        super.clean();
    }

    public void closeSlider() {
        // Collapsing goes through the panel listener, which resumes the main banners and may carry
        // out a deferred auto-hide.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void openSlider() {
        Log.d(TAG, "openSlider");
        // Expanding triggers the panel listener, which pauses the main banners and applies the
        // bottom component's banner preference.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public boolean onBackPressed() {

        // An expanded player takes the back press first: it collapses, or in full screen a request
        // to leave full screen is posted. Otherwise the top detail may consume the press, and if
        // it does not it is popped; false is returned only when there is nothing to close.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (!fullScreen) {
                closeSlider();
            } else {
                FullScreenRequestBus.getInstance().post(false);
            }

            return true;
        } else if (detailStack.size() > 0 && detail != null) {
            if (detail.onBackPressed()) {
                return true;
            }
            popDetailStack();
            return true;
        }

        return false;
    }

    @Override
    public void setTitle(String title) {
        // Titles apply only to the current top detail; with no detail the call does nothing.
        if (detail != null) {
            detail.setTitle(title);
        }
    }

    @Override
    public void goBack() {
        Log.d(TAG, "goBack");
        // Does nothing when no detail is open.
        if (detailStack.size() > 0) {
            popDetailStack();
        }
    }

    //passed on to children unless detail is visible or the panel is opened
    @Override
    public boolean isTopScrollable() {
        // Delegates to main only when main exists, no detail is open, the panel is collapsed or
        // hidden, and the drawer is closed and idle; any other case returns false.
        if (!(main != null && detailStack != null && detailStack.size() == 0 &&
                slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) && !drawerLayout.isDrawerOpen(Gravity.LEFT) && drawerState == DrawerLayout.STATE_IDLE)) {
            return false;
        }

        return main.isTopScrollable();
    }

    @Override
    public void openDrawer() {
        try {
            // Acts only when the drawer is unlocked, which generateView sets only when a left
            // component exists; exceptions are printed rather than thrown.
            if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawerLayout.openDrawer(Gravity.LEFT, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDrawer() {
        try {
            // Same lock check as openDrawer, so closing is skipped when there is no left
            // component.
            if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawerLayout.closeDrawer(Gravity.LEFT, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Integer getStatusBarColor() {
        return statusBarColor;
    }

    private void setPanelHeight(Stream stream) {
        // Only sets collapsedPanelHeight: YouTube takes the YouTube height, other video the video
        // height, everything else the top bar height. Callers call showBottom afterwards to apply
        // it.
        log("update panel height for " + stream.getName());
        // update based on stream video/audio content type
        if (Util.isVideo(stream)) {
            if (stream.getType().equals(Stream.TypeEnum.YOUTUBE)) {
                collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube);
                Log.d(TAG, "updateCollapsedPanelHeight=120-youtube");
            } else {
                collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
                Log.d(TAG, "updateCollapsedPanelHeight=90-video");
            }
        } else {
            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
            Log.d(TAG, "updateCollapsedPanelHeight=32-audio");
        }
    }

    @Override
    public String getTYPENAME() {
        // Returns the constant type name for this layout.
        return TYPENAME;
    }

    private enum AnimationDirection {
        /**
         * Chooses the direction and end handling of playAnimation.
         */
        OPEN, CLOSE;
    }
}
