/*
 * Controls the ad surfaces of the player view: the in-player ad container with its label, a bottom
 * banner used in the tab UI, and the disabled state of the transport controls while an inline
 * video ad plays. The constructor finds the views, gives the video frame to AdsManager as its
 * render target, and sizes the bottom banner. It then subscribes to ad entry events and to
 * pause/play updates from UpdateAdStateBus. The handlers share two flags: isVideoAdVisible makes
 * hidePlayerAds and the render step of showPlayerAds do nothing during a video ad, and isAdVisible
 * stops a second render while an ad is up. clean() cancels both subscriptions and empties the
 * containers.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;

import rx.Subscription;

public class PlayerViewAdUtils {
    private static final String TAG = "PlayerViewAdUtils";

    private PlayerView playerView;
    private String playerAdViewId;

    private View mainContentHolder;
    private RelativeLayout adsContainer;
    private TextView adsLabel;

    /**
     * True once an ad is shown or loaded in adsContainer; showPlayerAds renders only while it is
     * false.
     */
    private boolean isAdVisible = false;
    /**
     * True from SHOW_INLINE_VIDEO until HIDE_INLINE_VIDEO; while it is set, hidePlayerAds and the
     * render step of showPlayerAds return early.
     */
    private boolean isVideoAdVisible = false;

    private Subscription subscription;
    private Subscription updateAdsStateSubscription;

    private RelativeLayout playerBottomBanner;
    private TextView playerBottomBannerLabel;
    private View playerBottomBannerView;
    private SeekBarCompat seekBar;
    private View prevBtn;
    private ImageView playBtn;
    private View nextBtn;
    private ImageView shareBtn;

    PlayerViewAdUtils(PlayerView playerView) {
        this.playerView = playerView;
        this.seekBar = (SeekBarCompat) playerView.getView().findViewById(R.id.video_progress);
        mainContentHolder = this.playerView.getView().findViewById(R.id.main_content);
        RelativeLayout adsRenderContainer = (RelativeLayout) playerView.getView().findViewById(R.id.video_frame);
        adsContainer = (RelativeLayout) playerView.getView().findViewById(R.id.ads_container);
        adsLabel = (TextView) playerView.getView().findViewById(R.id.ads_label);

        playerBottomBanner = (RelativeLayout) playerView.getView().findViewById(R.id.player_banner);
        playerBottomBannerLabel = (TextView) playerView.getView().findViewById(R.id.player_banner_label);
        playerBottomBannerView = playerView.getView().findViewById(R.id.player_banner_view);


        AdsManager.getInstance().setAdsContainer(adsRenderContainer);

        View view = playerView.getView();
        prevBtn = view.findViewById(R.id.prev_button);
        playBtn = (ImageView) view.findViewById(R.id.play_button);
        nextBtn = view.findViewById(R.id.next_button);
        shareBtn = (ImageView) view.findViewById(R.id.share_button);

        // The second argument is "player_ad_" plus the station id, so station 42 gives
        // "player_ad_42". This id keys both hasPlayerAds and renderAdsInPlayer.
        playerAdViewId = playerView.getUIAttributeStringValue("player_ads_view", "player_ad_" + playerView.getStationId());

        handleFloatingPlayerBottomBanner(playerView);
        // Cases that return skip the unlockUi call after the switch. CHANGE_STREAM breaks out
        // instead and, like any event type not listed, ends with the controls unlocked.
        subscription = AdsManager.getInstance().subscribeToEntryEvents(event -> {
            Log.d(TAG, "AdsEvent:" + event.getType().name());
            switch (event.getType()) {
                case SHOW_INLINE_VIDEO:
                    // The controls stay disabled until HIDE_INLINE_VIDEO, or a CHANGE_STREAM or
                    // unlisted event, reaches unlockUi.
                    lockUi();
                    setAdsContainerAndLabelVisibility(false);
                    isVideoAdVisible = true;
                    playerView.getVideoUtil().showVideoPlayer();
                    return;
                case SHOW_INLINE_AUDIO:
                    hidePlayerAds();
                    return;
                case HIDE_INLINE_VIDEO:
                    // Cleared before hideCompanionAd, whose call to showPlayerAds would otherwise
                    // return early and render nothing.
                    isVideoAdVisible = false;
                    if (adsContainer.getVisibility() == View.VISIBLE) {
                        hideCompanionAd();
                    }
                    // The video surface is kept when the current entry is itself a video, so only
                    // non-video entries lose it.
                    if (!Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
                        playerView.getVideoUtil().hideVideoPlayer();
                    }
                    unlockUi();
                    return;
                case HIDE_PLAYER_ADS:
                    hidePlayerAds();
                    return;
                case SHOW_COMPANION_AD:
                    showCompanionAd();
                    return;
                case CHANGE_STREAM:
                    // Video and CTL streams never show the in-player ad. Other streams show it
                    // only when the player is open and no ad is already up.
                    if (Util.isVideo(playerView.getCurrentStream()) || Util.isCTLStream(playerView.getCurrentStream())) {
                        hidePlayerAds();
                    } else if (playerView.isOpened() && !isAdVisible) {
                        showPlayerAds();
                    }
                    break;
            }
            unlockUi();
        });

        updateAdsStateSubscription = UpdateAdStateBus.getInstance().observe()
                .subscribe(updateAdStateEvent -> {
                    Log.d(TAG, "update ads state: " + updateAdStateEvent.getAction());
                    // Banners are paused or resumed only while the player is open, so events that
                    // arrive while it is closed are ignored. Actions other than pause and play
                    // change nothing.
                    if (playerView.isOpened()) {
                        if (updateAdStateEvent.isActionPause()) {
                            AdsManager.getInstance().pauseBannersForParent(adsContainer);
                            AdsManager.getInstance().pauseBannersForParent(playerBottomBanner);
                        } else if (updateAdStateEvent.isActionPlay()) {
                            AdsManager.getInstance().resumeBannersForParent(adsContainer);
                            AdsManager.getInstance().resumeBannersForParent(playerBottomBanner);
                        }
                    }
                }, e -> {
                    e.printStackTrace();
                });
    }

    /**
     * First clears the banner's views and collapses it to zero height, so it stays hidden unless
     * the tab UI is active, the user is not ads-free and the banner is not hidden. The outer view
     * gets the taller container height when the labelled banner is configured; the inner banner
     * always gets the plain banner height. hideBottomBanner and resumeBottomBanner repeat the same
     * three checks.
     */
    private void handleFloatingPlayerBottomBanner(PlayerView playerView) {
        playerBottomBanner.removeAllViews();
        playerBottomBannerView.getLayoutParams().height = 0;
        playerBottomBanner.getLayoutParams().height = 0;
        playerBottomBannerLabel.setVisibility(View.GONE);

        if (playerView.isTabUI() && !PlayBillingManager.getInstance().isAdsFree() &&
                !playerView.getHideBanner()) {
            int bottomBannerDimenId;
            if (playerView.getContext().getResources().getBoolean(R.bool.show_advertisement_bottom_banner)) {
                bottomBannerDimenId = R.dimen.an_container_banner_ad_height;
            } else {
                bottomBannerDimenId = R.dimen.an_banner_ad_height;
            }
            playerBottomBannerView.getLayoutParams().height =
                    playerView.getContext().getResources().getDimensionPixelSize(bottomBannerDimenId);
            playerBottomBanner.getLayoutParams().height =
                    playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
        }
    }

    /**
     * Disables the seek bar and makes the four buttons unclickable at half opacity; unlockUi
     * restores exactly this set.
     */
    private void lockUi() {
        seekBar.setEnabled(false);
        prevBtn.setClickable(false);
        prevBtn.setAlpha(0.5f);
        playBtn.setAlpha(0.5f);
        playBtn.setClickable(false);
        nextBtn.setClickable(false);
        nextBtn.setAlpha(0.5f);
        shareBtn.setClickable(false);
        shareBtn.setAlpha(0.5f);
    }

    private void unlockUi() {
        seekBar.setEnabled(true);
        prevBtn.setClickable(true);
        prevBtn.setAlpha(1);
        playBtn.setClickable(true);
        playBtn.setAlpha(1);
        nextBtn.setClickable(true);
        nextBtn.setAlpha(1);
        shareBtn.setClickable(true);
        shareBtn.setAlpha(1);
    }

    /**
     * Subscriptions are cancelled before playerView is cleared, so no later event reaches handlers
     * that read that field. Methods that use playerView must not be called after this.
     */
    public void clean() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (updateAdsStateSubscription != null) {
            updateAdsStateSubscription.unsubscribe();
            updateAdsStateSubscription = null;
        }
        playerView = null;
        adsContainer.removeAllViews();
        playerBottomBanner.removeAllViews();
    }

    /**
     * For ads-free users the container is hidden instead of shown, and isAdVisible is left
     * unchanged.
     */
    private void showCompanionAd() {
        Log.d(TAG, "showCompanionAd");
        if (PlayBillingManager.getInstance().isAdsFree()) {
            removePlayerAds();
            return;
        }
        isAdVisible = true;
        setAdsContainerAndLabelVisibility(true);
    }

    /**
     * Resets isAdVisible so that showPlayerAds, called right after, renders a fresh player ad
     * instead of skipping.
     */
    private void hideCompanionAd() {
        Log.d(TAG, "hideCompanionAd");
        isAdVisible = false;
        removePlayerAds();
        showPlayerAds();
    }

    /**
     * Resumes the bottom banner for non-YouTube streams, then handles the in-player ad. If ads
     * exist and the user is not ads-free, it returns during a video ad, hides ads for video or CTL
     * streams, and otherwise shows the container and renders once. If there are no ads, it hides
     * the container.
     */
    void showPlayerAds() {
        Log.d(TAG, "showPlayerAds");
        if (!Util.isYouTube(playerView.getCurrentStream())) {
            resumeBottomBanner();
        } else {
            hideBottomBanner();
        }
        setMainContentHolderVisibility();

        if (!PlayBillingManager.getInstance().isAdsFree() &&
                AdsManager.getInstance().hasPlayerAds(playerAdViewId)) {
            if (isVideoAdVisible) {
                return;
            }
            if (Util.isVideo(playerView.getCurrentStream()) ||
                    Util.isCTLStream(playerView.getCurrentStream())) {
                hidePlayerAds();
                return;
            }
            // Shows the container and sets the main content to INVISIBLE before rendering;
            // INVISIBLE keeps the content's layout space.
            resumePlayerAds();
            if (!isAdVisible) {
                Log.d(TAG, "renderAdsInPlayer");
                AdsManager.getInstance().renderAdsInPlayer(adsContainer, adsLabel, playerAdViewId, new AdsManager.AdsListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "playerads onAdLoaded");
                        // Only a successful load marks the ad visible, so after a failure the next
                        // showPlayerAds call tries again.
                        isAdVisible = true;
                    }

                    @Override
                    public void onAdFailedToLoad() {
                        Log.d(TAG, "playerads onAdFailedToLoad");
                    }
                });
            }
        } else {
            removePlayerAds();
        }
    }

    /**
     * Main content is shown only when there are no player ads and the stream is not video. For
     * example, an audio stream that has ads hides it, and so does any video stream.
     */
    private void setMainContentHolderVisibility() {
        if (!AdsManager.getInstance().hasPlayerAds(playerAdViewId) &&
                !Util.isVideo(playerView.getCurrentStream())) {
            mainContentHolder.setVisibility(View.VISIBLE);
        } else {
            mainContentHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses the banners and hides the container and label but keeps their child views; clean()
     * removes those.
     */
    private void removePlayerAds() {
        AdsManager.getInstance().pauseBannersForParent(adsContainer);
        setAdsContainerAndLabelVisibility(false);
    }

    void hidePlayerAds() {
        if (isVideoAdVisible) {
            return;
        }

        Log.d(TAG, "hidePlayerAds");
        isAdVisible = false;
        // Main content is shown again only for non-video streams.
        if (!Util.isVideo(playerView.getCurrentStream())) {
            mainContentHolder.setVisibility(View.VISIBLE);
        }
        removePlayerAds();
    }

    /**
     * Returns early in the same cases where handleFloatingPlayerBottomBanner left the banner at
     * zero height.
     */
    void hideBottomBanner() {
        if (!playerView.isTabUI() || PlayBillingManager.getInstance().isAdsFree() ||
                playerView.getHideBanner()) {
            return;
        }

        AdsManager.getInstance().pauseBannersForParent(playerBottomBanner);
        playerBottomBanner.setVisibility(View.GONE);
        playerBottomBannerLabel.setVisibility(View.GONE);
    }

    private void resumePlayerAds() {
        AdsManager.getInstance().resumeBannersForParent(adsContainer);
        setAdsContainerAndLabelVisibility(true);
        mainContentHolder.setVisibility(View.INVISIBLE);
    }

    private void setAdsContainerAndLabelVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        adsContainer.setVisibility(visibility);
        adsLabel.setVisibility(visibility);
    }

    /**
     * The label view is passed only when the resource flag enables the labelled banner; otherwise
     * loadBottomBanner gets null.
     */
    private void resumeBottomBanner() {
        if (!playerView.isTabUI() || PlayBillingManager.getInstance().isAdsFree() ||
                playerView.getHideBanner()) {
            return;
        }

        playerBottomBanner.setVisibility(View.VISIBLE);
        AdsManager.getInstance().resumeBannersForParent(playerBottomBanner);

        boolean hasLabelBottomBanner = playerView.getContext().getResources()
                .getBoolean(R.bool.show_advertisement_bottom_banner);
        AdsManager.getInstance().loadBottomBanner(playerBottomBanner,
                hasLabelBottomBanner ? playerBottomBannerLabel : null);
    }
}
