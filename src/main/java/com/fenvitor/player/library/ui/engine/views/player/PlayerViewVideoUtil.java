/*
 * Puts the video player on screen inside the player's content view and switches it between the
 * ExoPlayer view, a YouTube fragment and a DailyMotion web view, depending on the stream type.
 * showStream stores the stream, which showVideoPlayer and adjustVideoUI both read, and then either
 * shows or hides the frame. The frame is sized for inline or full-screen mode, and inline sizes
 * are passed to the transformer util. An accelerometer listener posts full-screen requests when
 * the device turns sideways. Status from the leanback and full-screen buses adjusts the controller
 * and the layout, and clean releases the listener, fragment and subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Color;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.VideoUtils;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.LeanBackStatusBus;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.playerlibrary.model.Stream;
import com.dailymotion.android.player.sdk.PlayerWebView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Handles the presentation of the background video player inside a RelativeLayout.
 */

public class PlayerViewVideoUtil {

  private static final String TAG = PlayerViewVideoUtil.class.getSimpleName();

  /**
   * Minimum delay between orientation changes.
   */
  private static final long MIN_ORIENTATION_CHANGE_DELAY = 2000L;


  /**
   * A reference to player view.
   */
  private PlayerView playerView;

  /**
   * A reference to main view.
   */
  private ViewGroup mainView;

  /**
   * Video layout.
   */
  private RelativeLayout videoFrame;

  /**
   * Mini button.
   */
  private View miniButton;

  /**
   * Mini play button.
   */
  private ImageView miniButtonPlay;

  /**
   * Exo player view
   */
  private SimpleExoPlayerView exoView;

  /**
   * Video overlay
   */
  private View videoOverlay;

  /**
   * Channel name TextView
   */
  private TextView bottomChannelName;

  /**
   * Stream name TextView
   */
  private TextView bottomStreamName;

  /**
   * Display height.
   */
  private int displayHeight;

  /**
   * Display width.
   */
  private int displayWidth;

  /**
   * YouTube fragment used for playing YouTube videos
   */
  private YouTubePlayerSupportFragment youtubeFragment;

  /**
   * DailyMotion player view
   */
  private PlayerWebView dmPlayer;

  /**
   * Flag indicating if the current mode of video is full screen.
   */
  private boolean fullScreen = false;

  /**
   * Angle used for determining the orientation of the device.
   */
  private int orientationAngle = 1000;

  /**
   * Receives orientation events from accelerometer.
   */
  private OrientationEventListener orientationEventListener;

  /**
   * The current orientation of the device (1 upright, 2 and 4 sideways, 3 upside down, 0 undetermined).
   */
  private int currentOrientation;

  /**
   * The timestamp of the last orientation change.
   */
  private long lastOrientationChange = 0L;

  /**
   * Subscription for leanback status bus.
   */
  private Subscription leanbackStatusSubscription;

  /**
   * Subscription for full screen status bus.
   */
  private Subscription fullScreenStatusSubscription;

  /**
   * The current stream (entry) to be played
   */
  private Stream entry;


  /**
   * Constructor. Initializes all the variables and prepares the video player for use
   *
   * @param playerView {@link PlayerView} a reference to player view object.
   */
  PlayerViewVideoUtil(PlayerView playerView) {

    this.playerView = playerView;
    mainView = (ViewGroup) this.playerView.getContentView();

    videoFrame = (RelativeLayout) mainView.findViewById(R.id.video_frame);
    miniButton = mainView.findViewById(R.id.mini_button);
    exoView = (SimpleExoPlayerView) mainView.findViewById(R.id.exo_view);
    videoOverlay = mainView.findViewById(R.id.overlay);

    miniButtonPlay = (ImageView) mainView.findViewById(R.id.mini_button_play);

    bottomStreamName = (TextView) mainView.findViewById(R.id.stream_name);
    bottomChannelName = (TextView) mainView.findViewById(R.id.channel_name);
    dmPlayer = (PlayerWebView) mainView.findViewById(R.id.dm_player_view);

    // Get the screen size
    DisplayMetrics displaymetrics = this.playerView.getContext().getResources().getDisplayMetrics();
    // The screen size is read once here and not refreshed anywhere in this class, so inline sizing
    // always uses the dimensions from construction time.
    displayHeight = displaymetrics.heightPixels;
    displayWidth = displaymetrics.widthPixels;

    // This ends in hideVideoPlayer, so a new instance starts with the frame hidden and the
    // orientation listener off.
    prepareVideoPlayer();
  }


  /**
   * Prepares the media player for use.
   */
  private void prepareVideoPlayer() {

    // Prepare the behaviour for the exo view (video view)
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
    videoFrame.setBackground(null);
    // Half the display height minus one and a half banner-ad heights; for example 1920 / 2 - 50 *
    // 1.5 = 885 px. The cast truncates any fraction.
    layoutParams.height = (int) (displayHeight / 2 - this.playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height) * 1.5);
    layoutParams.width = displayWidth;
    layoutParams.topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);

    // The ExoPlayer view starts detached from the frame; showVideoPlayer adds it back only for
    // streams that are neither YouTube nor DailyMotion.
    videoFrame.removeView(exoView);

    // VideoUtils receives the view even while it is detached, so the playback code can bind to it
    // before it is shown.
    VideoUtils.getInstance().setExoPlayerView(exoView);


    // Returning false leaves the touch unconsumed, so it still reaches other handlers. In full
    // screen, each touch restarts the activity's hide timer; this cast needs the context to be a
    // BaseActivity.
    videoOverlay.setOnTouchListener((v, event) -> {
      if (fullScreen) {
        ((BaseActivity) playerView.getContext()).resetHideTimer();
      }
      return false;
    });

    youtubeFragment = new YouTubePlayerSupportFragment();

    // commitAllowingStateLoss lets the transaction go through even after the host state has been
    // saved, where a plain commit would throw.
    playerView.getFragmentManager().beginTransaction().add(R.id.youtube_fragment, youtubeFragment).commitAllowingStateLoss();

    VideoUtils.getInstance().setYoutubeFragment(youtubeFragment);
    VideoUtils.getInstance().setDMPlayer(dmPlayer);

    // The listener is created disabled; showVideoPlayer enables it and hideVideoPlayer and clean
    // disable it.
    orientationEventListener = new OrientationEventListener(this.playerView.getContext()) {

      @Override
      public void onOrientationChanged(int orientation) {

        // clean sets playerView to null, so any events still arriving afterwards stop here.
        if (PlayerViewVideoUtil.this.playerView == null) {
          return;
        }

        //Check if device orientation is locked
        if (Settings.System.getInt(PlayerViewVideoUtil.this.playerView.getContext().getContentResolver(),
            Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
          // An ACCELEROMETER_ROTATION value of 0 means auto-rotate is off, so the user's lock is
          // respected.
          return;
        }


        // A negative angle means the orientation is unknown, for example with the device lying
        // flat. Rotation is also ignored while the panel is closed or when the stream is not
        // video.
        if (orientation < 0 || !PlayerViewVideoUtil.this.playerView.isOpened() || !ProgramsUtils.isVideoStream(entry)) {
          return;
        }

        int newOrientation;
        // Angles are grouped into buckets: for example 90 gives 2 and 180 gives 3. The exact
        // boundaries 60, 135, 225 and 315 fall through to 0.
        if (orientation > 315 || orientation < 60) {
          newOrientation = 1;
        } else if (orientation > 60 && orientation < 135) {
          newOrientation = 2;
        } else if (orientation > 135 && orientation < 225) {
          newOrientation = 3;
        } else if (orientation > 225 && orientation < 315) {
          newOrientation = 4;
        } else {
          newOrientation = 0;
        }

        // determine if we really changed orientation
        if (currentOrientation != newOrientation
            && Math.abs(orientation - orientationAngle) > 20
            && System.currentTimeMillis() - lastOrientationChange > MIN_ORIENTATION_CHANGE_DELAY) {

          // This point is reached only when the bucket changed, the raw angle moved more than 20
          // degrees from the last accepted one, and more than 2000 ms have passed. The starting
          // angle of 1000 lets the first reading pass the angle test. The difference is taken on
          // raw degrees, so 350 and 10 count as 340 apart.
          orientationAngle = orientation;
          currentOrientation = newOrientation;
          lastOrientationChange = System.currentTimeMillis();

          // request full screen for sideways orientations, leave it when upright
          switch (currentOrientation) {
            case 2:
            case 4:
              FullScreenRequestBus.getInstance().post(true);
              break;
            // Buckets 3 and 0 post nothing, but they are still recorded as the current
            // orientation.
            case 1:
              FullScreenRequestBus.getInstance().post(false);
              break;
          }
        }
      }
    };


    // Results are delivered on the main thread because they touch the ExoPlayer view. In leanback
    // mode the on-screen controller is turned off.
    leanbackStatusSubscription = LeanBackStatusBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe(isLeanback -> {
      if (isLeanback) {
        exoView.setUseController(false);
      } else {
        exoView.setUseController(true);
      }
    }, Throwable::printStackTrace);

    // Unlike the leanback subscription, no observeOn is applied here, so adjustVideoUI runs on
    // whatever thread the bus delivers on.
    fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe().subscribe(setFullScreen -> {
      Log.d(TAG, "setFullScreen=" + setFullScreen);
      fullScreen = setFullScreen;
      adjustVideoUI();
    }, Throwable::printStackTrace);


    // Hide everything.
    hideVideoPlayer();
  }

  /**
   * Adjust the UI elements based on the full screen mode and the stream type.
   */
  private void adjustVideoUI() {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();

    if (!fullScreen) {
      videoFrame.setBackground(null);
      layoutParams.height = (int) (displayHeight / 2 - this.playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height) * 1.5);
      layoutParams.width = displayWidth;
      layoutParams.topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);

      Log.d(TAG, "setTopMargin " + layoutParams.topMargin);

      int playerHeight;
      int playerWidth;
      // entry must already be set by showStream; a YouTube stream uses fixed panel dimensions.
      if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
        playerHeight = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_height);
        playerWidth = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_width);
      } else {
        playerHeight = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video)
            - playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half) * 2;
        // The width keeps the frame's aspect ratio at the smaller height. For example, 1080 * 200
        // / 885 gives 244 in integer division.
        playerWidth = displayWidth * playerHeight / layoutParams.height;
      }

      miniButton.setVisibility(View.VISIBLE);
      if (playerView.getTransformerUtil() != null) {
        // The transformer util stores these as the mini-video target size and reapplies the last
        // slide offset.
        playerView.getTransformerUtil().updateVideoSize(playerWidth, playerHeight);
      }

      exoView.setUseController(false);

    } else {
      videoFrame.setBackgroundColor(Color.BLACK);
      // Full screen fills the parent with no top margin and a black background, hides the mini
      // button and enables the controller.
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.topMargin = 0;
      miniButton.setVisibility(View.GONE);
      exoView.setUseController(true);
    }
  }


  void hideVideoPlayer() {

    // The mini play button is clickable only while no video is shown; showVideoPlayer turns this
    // off.
    miniButtonPlay.setClickable(true);

    if (this.playerView.isOpened()) {
      miniButtonPlay.setVisibility(View.GONE);
    }

    miniButton.bringToFront();
    mainView.removeView(videoFrame);
    // Removing the frame and adding it back at index 0 puts it at the bottom of the drawing order,
    // behind every other child.
    mainView.addView(videoFrame, 0);
    videoFrame.setVisibility(View.INVISIBLE);

    // With no video on screen, rotating the device must not request full screen.
    orientationEventListener.disable();

    // Names get one line each without video, and three and two lines when video is shown.
    bottomStreamName.setMaxLines(1);
    bottomChannelName.setMaxLines(1);

    if (playerView.getTransformerUtil() != null) {
      playerView.getTransformerUtil().hideVideoPlayer();
    }
  }

  void showVideoPlayer() {
    // Requires entry to be set, since its type is read here and in adjustVideoUI.
    Log.d(TAG, "showVideoPlayer " + entry.getType());
    adjustVideoUI();

    miniButtonPlay.setClickable(false);

    miniButton.bringToFront();
    // Bringing the frame to the front after the mini button leaves the frame as the topmost child.
    videoFrame.bringToFront();
    videoFrame.setVisibility(View.VISIBLE);

    // Only one surface stays visible: the YouTube fragment, the DailyMotion view, or the re-added
    // ExoPlayer view with its overlay.
    if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
      videoFrame.removeView(exoView);
      videoOverlay.setVisibility(View.INVISIBLE);
      dmPlayer.setVisibility(View.GONE);
      if (youtubeFragment != null) {
        playerView.getFragmentManager().beginTransaction().show(youtubeFragment).commitAllowingStateLoss();
      }
    } else if (entry.getType() == Stream.TypeEnum.DAILYMOTION) {
      if (youtubeFragment != null) {
        playerView.getFragmentManager().beginTransaction().hide(youtubeFragment).commitAllowingStateLoss();
      }
      videoFrame.removeView(exoView);
      videoOverlay.setVisibility(View.INVISIBLE);
      dmPlayer.setVisibility(View.VISIBLE);
    } else {
      // Adding a view that already has a parent throws, so it is added only while detached.
      if (exoView.getParent() == null) {
        videoFrame.addView(exoView, 0);
      }
      videoOverlay.setVisibility(View.VISIBLE);
      dmPlayer.setVisibility(View.GONE);
      if (youtubeFragment != null) {
        playerView.getFragmentManager().beginTransaction().hide(youtubeFragment).commitAllowingStateLoss();
      }
    }

    orientationEventListener.enable();

    if (playerView.getTransformerUtil() != null) {
      // The YouTube flag decides which panel height the transformer util uses for the mini layout.
      playerView.getTransformerUtil().showVideoPlayer(entry.getType() == Stream.TypeEnum.YOUTUBE);
    }

    bottomStreamName.setMaxLines(3);
    bottomChannelName.setMaxLines(2);

  }

  void showStream(Stream entry) {

    this.entry = entry;

    // Util.isVideo decides the branch, so a non-video stream always hides the frame.
    if (Util.isVideo(this.entry)) {
      showVideoPlayer();
    } else {
      hideVideoPlayer();
    }

  }

  void onPanelClosed() {
    // The frame takes clicks only while the panel is open; onPanelOpened turns this back on.
    videoFrame.setClickable(false);
  }

  public void clean() {

    Log.d(TAG, "clean");

    if (orientationEventListener != null) {
      orientationEventListener.disable();
      orientationEventListener = null;
    }

    // Exceptions from removing the fragment are ignored, so cleanup continues with the
    // subscriptions.
    if (youtubeFragment != null) {
      try {
        playerView.getFragmentManager().beginTransaction().remove(youtubeFragment).commitAllowingStateLoss();
      } catch (Exception ignore) {
      }
      youtubeFragment = null;
    }

    if (fullScreenStatusSubscription != null) {
      fullScreenStatusSubscription.unsubscribe();
      fullScreenStatusSubscription = null;
    }

    if (exoView != null) {
      exoView.setControllerVisibilityListener(null);
    }

    if (leanbackStatusSubscription != null) {
      leanbackStatusSubscription.unsubscribe();
      leanbackStatusSubscription = null;
    }


    VideoUtils.getInstance().setExoPlayerView(null);

    // playerView is cleared last because the fragment removal above still needs its fragment
    // manager.
    playerView = null;

  }

  void onPanelOpened() {
    videoFrame.setClickable(true);
  }

}
