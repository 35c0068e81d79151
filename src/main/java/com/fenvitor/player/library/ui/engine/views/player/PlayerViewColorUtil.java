/*
 * Keeps the player screen's tinting in step with the artwork it is showing. The constructor looks
 * up the player's views in PlayerView's layout, reads colour and flag attributes, and works out a
 * fallback logo. It also subscribes to live schedule events, so each new programme image goes
 * through loadLogo. showStream picks an image for a stream and likewise ends in loadLogo. loadLogo
 * loads a blurred background and a small poster, and when no fixed text colour comes back it
 * derives text, overlay and status bar colours from the image palette. setUiColor is the one place
 * that tints every control, and clean() drops the PlayerView and ends the schedule subscription.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Palette.Swatch;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rx.Subscription;

public class PlayerViewColorUtil {
    static final String TAG = PlayerViewColorUtil.class.getSimpleName();
    private final static int DEFAULT_UI_COLOR = Color.WHITE;
    private final static int DEFAULT_BLUR_OVERLAY = Color.BLACK;
    /**
     * Chooses how palette colours are picked in loadLogo: fixed swatch priority when false, nested
     * vibrant and muted fallbacks when true.
     */
    boolean smartColors;
    /**
     * Stays null until a palette has been generated, so onPanelOpened leaves the status bar alone
     * until then.
     */
    Integer statusBarColor = null;
    PlayerView playerView;
    View blurringOverlay;
    private TextView streamName;
    private TextView channelName;
    private TextView bottomStreamName;
    private TextView bottomChannelName;
    private TextView elapsedTime;
    private TextView remainingTime;
    private SeekBarCompat videoProgress;
    private ImageView playBtn;
    private ImageView prevBtn;
    private ImageView nextBtn;
    private ImageView callToListenBtn;
    private ImageView blurringView;
    private ImageView shareButton;
    private ImageView miniButtonExpand;
    /**
     * Encoded URL of the image last loaded, compared case-insensitively so the same artwork is not
     * requested twice.
     */
    private String source;
    private TextView homeLabel;
    private ImageView miniPlayBtn;
    private RecordingButton recordingButton;

    /**
     * Blurred launcher icon, built once on first use and reused as the placeholder for every
     * blurred background request.
     */
    private Drawable iconBlur = null;
    private View stationPosterMiniOverlay;
    /**
     * When this is null, loadLogo derives the text colour from the artwork instead.
     */
    private Integer playerTextColor;
    private Integer stationPosterMiniOverlayColor;
    private int logoSize;
    private ImageView stationPosterMini;
    private ImageView alarmIcon;
    private ImageView sleepTimerInactive;
    private String defaultLogo;
    private int backgroundColor;
    private boolean hideBackgroundImage;
    private Subscription liveScheduleSubscription;

    PlayerViewColorUtil(PlayerView playerView) {
        this.playerView = playerView;
        View playerLayout = playerView.getView();
        logoSize = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_station_poster_size);
        // The default of 0 here differs from the white default used for the initial tint further
        // down.
        playerTextColor = playerView.getColorUIAttribute("player_text_color", 0);
        stationPosterMiniOverlayColor = playerView.getColorUIAttribute("miniplayer_cta_overlay", 0);
        smartColors = playerView.getUIAttributeBooleanValue("smart_colors", false);

        blurringView = (ImageView) playerLayout.findViewById(R.id.blurring_view);
        blurringOverlay = playerLayout.findViewById(R.id.blurring_overlay);
        shareButton = (ImageView) playerLayout.findViewById(R.id.share_button);
        miniButtonExpand = (ImageView) playerLayout.findViewById(R.id.mini_button_expand);
        homeLabel = (TextView) playerView.getView().findViewById(R.id.home_label);
        TextView adsLabel = (TextView) playerView.getView().findViewById(R.id.ads_label);
        prevBtn = (ImageView) playerLayout.findViewById(R.id.prev_button);
        playBtn = (ImageView) playerLayout.findViewById(R.id.play_button);
        nextBtn = (ImageView) playerLayout.findViewById(R.id.next_button);
        callToListenBtn = (ImageView) playerLayout.findViewById(R.id.call_to_listen_button);
        streamName = (TextView) playerLayout.findViewById(R.id.player_stream_name);
        channelName = (TextView) playerLayout.findViewById(R.id.player_station_name);
        bottomStreamName = (TextView) playerLayout.findViewById(R.id.stream_name);
        bottomChannelName = (TextView) playerLayout.findViewById(R.id.channel_name);
        elapsedTime = (TextView) playerLayout.findViewById(R.id.elapsed_time);
        remainingTime = (TextView) playerLayout.findViewById(R.id.remaining_time);
        videoProgress = (SeekBarCompat) playerLayout.findViewById(R.id.video_progress);
        miniPlayBtn = (ImageView) playerLayout.findViewById(R.id.mini_button_play);
        recordingButton = (RecordingButton) playerLayout.findViewById(R.id.recording_button);
        stationPosterMiniOverlay = playerLayout.findViewById(R.id.station_poster_mini_overlay);
        // Needs the fragment manager before it is used, so this is set right after the button is
        // found.
        recordingButton.setFragmentManager(playerView.getFragmentManager());
        stationPosterMini = (ImageView) playerLayout.findViewById(R.id.station_poster_mini);
        alarmIcon = (ImageView) playerLayout.findViewById(R.id.alarm_time_icon);
        sleepTimerInactive = (ImageView) playerLayout.findViewById(R.id.sleep_timer_inactive);

        // Gives every control a colour before any artwork has loaded; falls back to white when the
        // attribute is absent.
        setUiColor(playerView.getColorUIAttribute("player_text_color", DEFAULT_UI_COLOR));
        homeLabel.setText(StringsManager.getInstance().getString(R.string.an_home));
        adsLabel.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
        adsLabel.setTextColor(playerView.getColorUIAttribute("text_color", DEFAULT_UI_COLOR));
        adsLabel.setAlpha(0.5f);


        // Defaults to the launcher icon's resource id as a string, so there is always some logo to
        // fall back on.
        defaultLogo = R.mipmap.ic_launcher + "";
        // Priority is the configured "logo" attribute, then a non-empty station logo, then the
        // launcher id.
        if (playerView.getUIAttribute("logo") != null) {
            defaultLogo = playerView.getUIAttributeStringValue("logo");
        } else if (playerView.getStation().getImages() != null && playerView.getStation().getImages().getLogo() != null && !playerView.getStation().getImages().getLogo().isEmpty()) {
            defaultLogo = playerView.getStation().getImages().getLogo();
        }
        backgroundColor = playerView.getColorUIAttribute("background", DEFAULT_BLUR_OVERLAY);
        hideBackgroundImage = playerView.getUIAttributeBooleanValue("hide_background_image", false);
        Integer bgColor = playerView.getUIAttributeColorValue("miniplayer_color");
        if (bgColor != null) {
            playerView.getView().findViewById(R.id.mini_player_bg).setBackgroundColor(bgColor);
        }
        // Kept in a field so that clean() can unsubscribe; a programme with no image URL falls
        // back to the default logo.
        liveScheduleSubscription = PlayerManager.getInstance().subscribeToLiveSchedule((LiveScheduleEvent event) -> {
            ProgramSchedule programSchedule = event.getProgramSchedule();
            if (programSchedule != null && programSchedule.getImageURL() != null) {
                loadLogo(event.getProgramSchedule().getImageURL());
            } else {
                loadLogo(defaultLogo);
            }
        });
    }

    void loadLogo(String posterURL) {
        // Runs on every call, even when the image is unchanged: the overlay, background, mini
        // overlay and text colours are first reset to their configured defaults, and a palette
        // result later overrides them.
        String url = Util.getEncodedUrl(posterURL);
        blurringOverlay.setBackgroundColor(Util.getColorWithOpacity(DEFAULT_BLUR_OVERLAY, 20));
        blurringView.setBackgroundColor(backgroundColor);
        stationPosterMiniOverlay.setBackgroundColor(stationPosterMiniOverlayColor);
        setUiColor(playerView.getColorUIAttribute("player_text_color", DEFAULT_UI_COLOR));

        // The launcher bitmap is blurred to logoSize by logoSize once, and the result is cached in
        // the field.
        if (iconBlur == null) {
            BlurTransformation blur = new BlurTransformation();
            Bitmap bm = ((BitmapDrawable) GlideManager.getLauncherIcon()).getBitmap();
            BitmapResource bitmapResource = new BitmapResource(bm, Glide.get(playerView.getContext()).getBitmapPool());
            iconBlur = new BitmapDrawable(playerView.getContext().getResources(), blur.transform(playerView.getContext(), bitmapResource, logoSize, logoSize).get());
        }

        // A null URL or the same URL as last time skips both image loads. source is only updated
        // after the loads are started.
        if (url != null && !url.equalsIgnoreCase(source)) {
            if (!hideBackgroundImage) {
                // When background images are hidden, the blurring view keeps only the plain
                // background colour set above.
                GlideRequest<Drawable> request = GlideManager.getGlide(playerView.getContext(), url, iconBlur);
                RequestOptions options = new RequestOptions();
                request.apply(options.bitmapTransform(new BlurTransformation())).into(blurringView);
            }
            // The mini poster is requested at a quarter of the poster size; for example, a
            // 200-pixel dimension gives a 50 by 50 request.
            GlideManager.getGlide(playerView.getContext(), url, GlideManager.getLauncherIcon()).override(logoSize / 4, logoSize / 4).into(stationPosterMini);
            playerView.showPoster(url);
            source = url;
        }
        if (playerTextColor == null) {
            GlideManager.getGlideAsBitmap(playerView.getContext(), url)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>(256, 256) {
                        @Override
                        public void onResourceReady(Bitmap loadedImage, Transition<? super Bitmap> transition) {
                            try {
                                Palette.from(loadedImage).generate((Palette palette) -> {
                                    if (palette == null) return;
                                    // clean() sets playerView to null, so a palette that arrives
                                    // after the player is gone is ignored here.
                                    if (playerView == null) return;
                                    if (palette.getSwatches().size() == 0) return;
                                    int textColor;
                                    int overlay;
                                    if (!smartColors) {
                                        // Starts from the most populous swatch. This choice only
                                        // survives when all six targeted swatches below are null,
                                        // because the first non-null one replaces it.
                                        Swatch selectedSwatch = palette.getSwatches().get(0);
                                        for (Swatch swatch : palette.getSwatches()) {
                                            if (swatch.getPopulation() > selectedSwatch.getPopulation()) {
                                                selectedSwatch = swatch;
                                            }
                                        }
                                        // Order sets priority: a dark muted swatch wins over every
                                        // other.
                                        Swatch[] swatches = {
                                                palette.getDarkMutedSwatch(),
                                                palette.getDarkVibrantSwatch(),
                                                palette.getLightMutedSwatch(),
                                                palette.getVibrantSwatch(),
                                                palette.getLightVibrantSwatch(),
                                                palette.getMutedSwatch()
                                        };
                                        Swatch secondSelected = getFirstPossibleValue(swatches);
                                        if (secondSelected != null) {
                                            selectedSwatch = secondSelected;
                                        }
                                        // Text uses the swatch's own title text colour at opacity
                                        // 100. The overlay uses the swatch colour at 60.
                                        textColor = Util.getColorWithOpacity(selectedSwatch.getTitleTextColor(), 100);
                                        overlay = Util.getColorWithOpacity(selectedSwatch.getRgb(), 60);
                                    } else {
                                        // Nested defaults: light vibrant, else vibrant, else dark
                                        // vibrant, else white. The overlay is dark muted, else
                                        // muted, else light muted, else black.
                                        textColor = palette.getLightVibrantColor(palette.getVibrantColor(palette.getDarkVibrantColor(DEFAULT_UI_COLOR)));
                                        overlay = Util.getColorWithOpacity(palette.getDarkMutedColor(palette.getMutedColor(palette.getLightMutedColor(Color.BLACK))), 60);
                                    }

                                    // Apply colors
                                    blurringOverlay.setBackgroundColor(overlay);
                                    setUiColor(textColor);

                                    Log.d(TAG, "status swatches: " + palette.getDarkVibrantSwatch() + " " + palette.getVibrantSwatch() + " " + palette.getDarkMutedSwatch());
                                    // Status bar priority is dark vibrant, then vibrant, then dark
                                    // muted, with the darkest swatch overall as the last resort.
                                    Swatch[] statusSwatches = {
                                            palette.getDarkVibrantSwatch(),
                                            palette.getVibrantSwatch(),
                                            palette.getDarkMutedSwatch()
                                    };
                                    Swatch status = getFirstPossibleValue(statusSwatches);
                                    if (status == null) {
                                        status = ColorUtil.getDarkestSwatch(palette.getSwatches());
                                    }
                                    statusBarColor = status.getRgb();
                                    // set status bar color
                                    if (playerView.isOpened()) {
                                        Util.setStatusBarColor(playerView.getContext(), statusBarColor);
                                    }
                                    // Inside a master-detail parent, the player only sets the
                                    // status bar when the parent has no colour of its own.
                                    if (playerView.getParent() instanceof MasterDetailViewGroup) {
                                        if (((MasterDetailViewGroup) playerView.getParent()).getStatusBarColor() == null) {
                                            Util.setStatusBarColor(playerView.getContext(), statusBarColor);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.e(TAG, "error generating pallete the color", e);
                            }
                        }
                    });
        }
    }

    // Returns the first non-null swatch of the array, or null if there is none
    final Swatch getFirstPossibleValue(Swatch[] swatches) {
        Swatch picked = null;
        for (int i = 0; picked == null && i < swatches.length; picked = swatches[i], i++)
            ;
        return picked;
    }

    /**
     * Every tinted control goes through here, so a new control that should follow the artwork
     * colour must be added to this method.
     */
    final void setUiColor(int uiColor) {
        shareButton.setColorFilter(uiColor);
        miniButtonExpand.setColorFilter(uiColor);
        homeLabel.setTextColor(uiColor);
        playBtn.setColorFilter(uiColor);
        nextBtn.setColorFilter(uiColor);
        prevBtn.setColorFilter(uiColor);
        callToListenBtn.setColorFilter(uiColor);
        channelName.setTextColor(uiColor);
        streamName.setTextColor(uiColor);
        bottomChannelName.setTextColor(uiColor);
        bottomStreamName.setTextColor(uiColor);
        elapsedTime.setTextColor(uiColor);
        remainingTime.setTextColor(uiColor);
        alarmIcon.setColorFilter(uiColor);
        sleepTimerInactive.setColorFilter(uiColor);
        // SRC_ATOP tints only the drawn pixels of the thumb and progress drawables, keeping their
        // transparent areas.
        videoProgress.getThumb().setColorFilter(uiColor, PorterDuff.Mode.SRC_ATOP);
        videoProgress.getProgressDrawable().setColorFilter(uiColor, PorterDuff.Mode.SRC_ATOP);
        // The mini play button is only tinted when "miniplayer_hide_icon" is true; otherwise it
        // keeps its own colour.
        if (playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false)) {
            miniPlayBtn.setColorFilter(uiColor);
        }
        recordingButton.setTextColor(uiColor);
    }

    void showStream(Stream stream) {
        // A live stream shows the current programme's image, or the default logo. Other streams
        // try their own image, then the channel image, then the default logo. Each branch ends in
        // loadLogo.
        if (stream.getLive()) {
            ProgramSchedule programSchedule = StationScheduleManager.getInstance().getCurrentProgramSchedule();
            if (programSchedule != null && programSchedule.getImageURL() != null) {
                loadLogo(programSchedule.getImageURL());
            } else {
                loadLogo(defaultLogo);
            }
        } else if (stream.getImage() != null && !stream.getImage().isEmpty()) {
            loadLogo(stream.getImage());
        } else if (stream.getChannel().getImage() != null && !stream.getChannel().getImage().isEmpty()) {
            loadLogo(stream.getChannel().getImage());
        } else {
            loadLogo(defaultLogo);
        }
    }

    /**
     * Nulling playerView first makes palette callbacks still in flight return early. Unsubscribing
     * stops live schedule events from reaching loadLogo.
     */
    public void clean() {
        playerView = null;
        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
    }

    /**
     * Reapplies the status bar colour from the last palette, which loadLogo skipped while the
     * panel was closed.
     */
    void onPanelOpened() {
        if (statusBarColor != null) {
            Util.setStatusBarColor(playerView.getContext(), statusBarColor);
        }
    }

    /**
     * Returns the value chosen in the constructor, which may be the launcher resource id as a
     * string.
     */
    String getDefaultLogo() {
        return defaultLogo;
    }
}
