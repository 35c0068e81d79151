package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;
import com.fenvitor.player.library.ui.engine.views.player.transformer.Transformer;
import com.fenvitor.player.library.ui.engine.views.player.transformer.TransformerFactory;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Handles the transformations of the player views while the panel slides.
 */


public class PlayerViewTransformerUtil {

  private static final String TAG = PlayerViewTransformerUtil.class.getSimpleName();

  /**
   * Basic resize & move transformers for the mini player area.
   */
  private Transformer miniPlayerTransformer;

  /**
   * Resize & move for the mini player texts.
   */
  private ResizeAndMoveTransformer miniNamesTransformer;

  /**
   * Resize & move for the video frame.
   */
  private ResizeAndMoveTransformer videoTransformer;

  /**
   * Background area from mini player.
   */
  private View miniPlayerBg;

  /**
   * Mini button.
   */
  private View miniButton;

  /**
   * Stream information view.
   */
  private View miniStreamInfoView;

  /**
   * Station poster layout.
   */
  private View stationPosterLayout;

  /**
   * Mini button expand icon.
   */
  private ImageView miniButtonExpand;

  /**
   * Mini button play icon.
   */
  private ImageView miniButtonPlay;

  /**
   * Home label.
   */
  private TextView homeLabel;

  /**
   * Social buttons.
   */
  private View socialContainer;

  /**
   * CTL header.
   */
  private View ctlHeader;

  /**
   * A reference to player view.
   */
  private PlayerView playerView;

  /**
   * The width of the video.
   */
  private int videoMiniWidth = 0;

  /**
   * Defines if the mini player should hide the station icon or not.
   */
  private boolean miniPlayerHideIcon;


  /**
   * Defines if the home label should be shown in the player or not.
   */
  private boolean showHomeLabel;

  /**
   * Keep the last value for the slide offset.
   */
  private float lastSlideOffset = 0.0f;


  /**
   * Constructor. Initializes all the variables and the transformers.
   *
   * @param playerView {@link PlayerView} a reference to player view object.
   */
  PlayerViewTransformerUtil(PlayerView playerView) {

    this.playerView = playerView;
    RelativeLayout videoFrame = (RelativeLayout) playerView.getView().findViewById(R.id.video_frame);

    this.miniPlayerBg = playerView.getView().findViewById(R.id.mini_player_bg);
    this.miniButton = playerView.getView().findViewById(R.id.mini_button);
    this.miniStreamInfoView = playerView.getView().findViewById(R.id.stream_info_view);
    this.miniButtonPlay = (ImageView) playerView.getView().findViewById(R.id.mini_button_play);
    this.miniButtonExpand = (ImageView) playerView.getView().findViewById(R.id.mini_button_expand);
    this.homeLabel = (TextView) playerView.getView().findViewById(R.id.home_label);
    this.stationPosterLayout = playerView.getView().findViewById(R.id.station_poster_layout);
    this.socialContainer = playerView.getView().findViewById(R.id.social_container);
    this.ctlHeader = playerView.getView().findViewById(R.id.ctl_header);

    this.showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

    // The video frame starts at its collapsed (mini) state. Scale and position 1 here match what
    // onSlide(0) applies. Width is still 0 until updateVideoSize supplies the real size.
    videoTransformer = new ResizeAndMoveTransformer(videoFrame);
    videoTransformer.setTargetWidth(videoMiniWidth);
    videoTransformer.setTargetHeight(0);
    videoTransformer.setTargetMarginTop(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));
    videoTransformer.setTargetMarginLeft(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));
    videoTransformer.updateScale(1);
    videoTransformer.updatePosition(1);

    // The Y factor of 1.0 applies only until hideVideoPlayer or showVideoPlayer replace it with a
    // ratio of panel heights.
    this.miniPlayerTransformer = new TransformerFactory().getTransformer(true, miniPlayerBg, null);
    this.miniPlayerTransformer.setXScaleFactor(0.0f);
    this.miniPlayerTransformer.setYScaleFactor(1.0f);

    // Targets depend on the view width at call time. hideVideoPlayer and showVideoPlayer recompute
    // them later.
    this.miniNamesTransformer = createResizeTransformerForView(miniStreamInfoView);

    this.miniPlayerHideIcon = playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false);

    // Default values for different stuff.
    if (miniPlayerHideIcon) {
      // INVISIBLE rather than GONE keeps the poster's space reserved in the layout.
      stationPosterLayout.setVisibility(View.INVISIBLE);
    } else {
      stationPosterLayout.setVisibility(View.VISIBLE);
    }

  }


  /**
   * Sets the sliding offset and animates all the views. In this callback we should focus on
   * animating only the components that do not change layout.
   *
   * @param slideOffset the slide offset.
   */
  void onSlide(float slideOffset) {

    // Stored so that updateVideoSize and onShowVideoPlayer can reapply the current position after
    // their targets change.
    this.lastSlideOffset = slideOffset;

    // set bg transparent color
    Drawable background = miniPlayerBg.getBackground();
    // The mini_player_bg view must have a background drawable. Alpha runs from 255 when collapsed
    // to 0 when expanded; an offset of 0.5 gives 127.
    background.setAlpha((int) (255.0f * (1.0f - slideOffset)));

    miniStreamInfoView.setAlpha((1.0f - slideOffset));
    // Rotation runs from 0° when collapsed to 270° when expanded; an offset of 0.5 gives 135°.
    miniButton.setRotation(270.0f * slideOffset);
    miniButtonExpand.setAlpha(slideOffset);
    homeLabel.setAlpha(slideOffset);
    ctlHeader.setAlpha(slideOffset);

    stationPosterLayout.setAlpha((1.0f - slideOffset));

    miniButtonPlay.setAlpha(1.0f - slideOffset);

    // Only an offset of exactly 0 hides these views. Any other offset shows the social container.
    if (slideOffset == 0) {
      socialContainer.setVisibility(View.GONE);
      homeLabel.setVisibility(View.GONE);
    } else {
      socialContainer.setVisibility(View.VISIBLE);
    }
    socialContainer.setAlpha(slideOffset);

    // Visibility is raised only strictly between the end states. At exactly 0 or 1, onPanelClosed
    // and onPanelOpened decide instead.
    if (slideOffset > 0 && slideOffset < 1.0) {
      miniButtonPlay.setVisibility(View.VISIBLE);
      miniButtonExpand.setVisibility(View.VISIBLE);
      if (showHomeLabel) {
        homeLabel.setVisibility(View.VISIBLE);
      }
    }

    // Resize transformers.
    if (videoTransformer != null) {
      videoTransformer.updateScale((1.0f - slideOffset));
      videoTransformer.updatePosition(1.0f - slideOffset);
    }

    // Mini player transformer.
    if (miniPlayerTransformer != null) {
      miniPlayerTransformer.updateScale((1.0f - slideOffset));
    }

    // This runs after the visibility steps above so that CTL entries keep social and home label
    // hidden at every offset.
    if (PlayerManager.getInstance().getLastEvent() != null && PlayerManager.getInstance().getLastEvent().getEntry() != null &&
        PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.CTL) {
      socialContainer.setVisibility(View.GONE);
      homeLabel.setVisibility(View.GONE);
    }

    // Stream names and artwork.
    onSlideTransformer(miniNamesTransformer, slideOffset);


  }


  /**
   * Animates the last view to fit the bottom panel.
   */
  void onPanelClosed() {

    Log.d(TAG, "onPanelClosed");

    socialContainer.setVisibility(View.GONE);
    miniButtonExpand.setVisibility(View.GONE);
    homeLabel.setVisibility(View.GONE);

    // A null event or entry counts as non-video, so the play button stays visible.
    if (PlayerManager.getInstance().getLastEvent() != null && PlayerManager.getInstance().getLastEvent().getEntry() != null &&
        Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
      miniButtonPlay.setVisibility(View.GONE);
    } else {
      miniButtonPlay.setVisibility(View.VISIBLE);
    }

  }


  /**
   * Called when the PlayerView panel is opened.
   */
  void onPanelOpened() {
    Log.d(TAG, "onPanelOpened");
    miniButtonPlay.setVisibility(View.GONE);
  }


  void hideVideoPlayer() {

    if (miniPlayerTransformer != null) {
      // The factor is topBar / (topBar - bannerAd). For example, 60px and 50px give 6.0. The two
      // dimensions must differ.
      miniPlayerTransformer.setYScaleFactor(this.playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) /
          (this.playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) -
              this.playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height)));

    }

    if (miniPlayerHideIcon) {
      stationPosterLayout.setVisibility(View.INVISIBLE);
    } else {
      stationPosterLayout.setVisibility(View.VISIBLE);
    }

    onHideVideoPlayer(miniNamesTransformer);
  }

  void showVideoPlayer(boolean isYoutube) {

    if (miniPlayerTransformer != null) {
      if (isYoutube) {
        // Same ratio as for the banner ad, using the YouTube panel height in place of the ad
        // height.
        miniPlayerTransformer.setYScaleFactor(this.playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) /
            (this.playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) -
                this.playerView.getContext().getResources().getDimension(R.dimen.an_panel_height_youtube)));

      } else {
        miniPlayerTransformer.setYScaleFactor(this.playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) /
            (this.playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) -
                this.playerView.getContext().getResources().getDimension(R.dimen.an_panel_height_video)));
      }
    }

    // The poster is hidden for video regardless of miniPlayerHideIcon.
    stationPosterLayout.setVisibility(View.INVISIBLE);

    onShowVideoPlayer(miniNamesTransformer, isYoutube);
  }

  void updateVideoSize(final int videoWidth, final int videoHeight) {
    // Kept for onShowVideoPlayer, which places the texts to the right of the video.
    this.videoMiniWidth = videoWidth;

    if (videoTransformer != null) {
      videoTransformer.setTargetWidth(videoWidth);
      videoTransformer.setTargetHeight(videoHeight);

      // Reapplies the last offset so the new targets take effect without waiting for the next
      // slide event.
      onSlide(lastSlideOffset);
    }

  }

  //region ##### Private methods #####

  private ResizeAndMoveTransformer createResizeTransformerForView(View view) {
    // Sets hidden-video targets, then snaps to the collapsed state.
    ResizeAndMoveTransformer vTransformer = new ResizeAndMoveTransformer(view);
    onHideVideoPlayer(vTransformer);
    vTransformer.updateScale(1);
    vTransformer.updatePosition(1);
    return vTransformer;
  }

  /**
   * Progress is 1 - slideOffset. A collapsed panel (0) yields the full mini target; an expanded
   * one (1) yields 0.
   */
  private void onSlideTransformer(ResizeAndMoveTransformer transformer, float slideOffset) {

    if (transformer != null) {
      transformer.updateScale(1 - slideOffset);
      transformer.updatePosition(1 - slideOffset);
    }

  }

  /**
   * Set default values depending on the current visibility of the video player (hidden in this case)
   *
   * @param transformer the transformer to be updated.
   */
  private void onHideVideoPlayer(ResizeAndMoveTransformer transformer) {

    if (null != transformer) {
      Log.d(TAG, "onHideVideoPlayer");
      // Margin and height both equal the top-bar height, which leaves a square of that side on the
      // left. For example, a width of 1080 and a size of 168 give a target width of 912.
      int size = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
      Log.d(TAG, "size=" + size);
      transformer.setTargetMarginLeft(size);
      transformer.setTargetHeight(size);
      transformer.setTargetWidth(this.playerView.getView().getWidth() - size);
    }

  }

  /**
   * Set default values depending on the current visibility of the video player (shown in this case)
   *
   * @param transformer the transformer to be updated.
   * @param isYoutube   a flag indicating if the video type is youtube or not.
   */
  private void onShowVideoPlayer(ResizeAndMoveTransformer transformer, boolean isYoutube) {

    if (null != transformer) {
      Log.d(TAG, "onShowVideoPlayer " + isYoutube);
      // For example, a video width of 200 and half padding of 8 give a margin of 208 and, in a
      // 1080 view, a width of 880.
      transformer.setTargetMarginLeft(videoMiniWidth + playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));

      if (isYoutube) {
        transformer.setTargetHeight(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube));
      } else {
        transformer.setTargetHeight(this.playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video));
      }
      transformer.setTargetWidth(this.playerView.getView().getWidth() - videoMiniWidth);

      // Applies the new targets at once, at the current offset.
      onSlideTransformer(transformer, lastSlideOffset);
    }

  }

  //endregion

  public void clean() {

  }

}
