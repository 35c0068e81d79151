/*
 * Builds an offline error screen for a station: the constructor inflates the layout, looks up its
 * views and then fills them in a fixed order with texts, images, the previous-station shortcut,
 * the live-stream play control and the retry handler. A retry tap calls the subclass's onRetry
 * once and blocks further taps until onError clears the flag and finishes the progress animation.
 * The play button drives a private MediaPlayerStateWrapper that streams a fallback URL from
 * preferences, switching its icon between play and pause.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.views.ctl.MediaPlayerStateWrapper;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;
import com.bumptech.glide.request.RequestOptions;
import com.github.jorgecastilloprz.FABProgressCircle;

import jp.wasabeef.glide.transformations.BlurTransformation;

public abstract class StationLoadErrorView extends RelativeLayout {
    private ImageView backgroundPoster;
    private FABProgressCircle fabProgressCircle;
    /**
     * Guards against repeated retries; a retry tap sets it and only onError clears it.
     */
    private boolean isRefreshing = false;

    private Station station;
    /**
     * May be null, in which case the previous-station row is hidden.
     */
    private Station prevStation;

    private TextView stationName;
    private TextView errorMessage;
    private TextView ctlButton;
    private TextView ctlMessage;

    private ImageView stationLogo;

    private TextView prevName;
    private ImageView prevImage;

    private ImageView playButton;

    private FloatingActionButton retryBtn;

    private SharedPreferences sharedPreferences;

    /**
     * station must be non-null, since setStrings and setImages read it directly; prevStation may
     * be null.
     */
    public StationLoadErrorView(Context context, Station station, Station prevStation) {
        super(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.station = station;
        this.prevStation = prevStation;
        inflate(context, R.layout.an_station_load_error, this);

        retryBtn = findViewById(R.id.refresh_btn);
        backgroundPoster = findViewById(R.id.background_poster);
        stationLogo = findViewById(R.id.station_logo);
        ctlButton = findViewById(R.id.ctl_button);
        fabProgressCircle = findViewById(R.id.fab_circle);
        stationName = findViewById(R.id.station_name);
        errorMessage = findViewById(R.id.error_message);
        ctlMessage = findViewById(R.id.ctl_message);
        prevName = findViewById(R.id.prev_name);
        prevImage = findViewById(R.id.prev_image);
        playButton = findViewById(R.id.play_button);

        // Order matters: setCtlButton runs after setStrings and replaces the control message when
        // a live URL exists.
        setStrings();
        setImages();
        setPrevious();
        setCtlButton();
        setRetryAction();


    }

    private void setRetryAction() {
        retryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while a retry is pending is ignored, so onRetry is not called twice
                // before onError.
                if (isRefreshing) {
                    return;
                }
                isRefreshing = true;
                fabProgressCircle.show();
                StationLoadErrorView.this.onRetry();
            }
        });
    }


    /**
     * Subclasses call this when a retry fails; it re-enables the retry button and ends the
     * progress circle animation.
     */
    public void onError() {
        isRefreshing = false;
        fabProgressCircle.beginFinalAnimation();
    }

    /**
     * Runs on a retry tap; the implementation must call onError on failure, or the button stays
     * blocked.
     */
    protected abstract void onRetry();

    private void setCtlButton() {
        // The stored preference wins; the string resource is used only when the key is absent.
        final String url = sharedPreferences.getString("default_live_url",
                getContext().getString(R.string.cfg_default_live_url));
        // The extra control button is hidden whether or not a URL exists.
        ctlButton.setVisibility(GONE);
        if (StringUtil.isStringEmpty(url)) {
            ctlMessage.setVisibility(GONE);
            playButton.setVisibility(GONE);
        } else {
            // Overrides the message set in setStrings, so with a URL the user sees the
            // listen-offline text.
            ctlMessage.setText(StringsManager.getInstance().getString(R.string.an_listen_message_offline));
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the STARTED state counts as playing; in any other state a tap resets
                    // the player and prepares the URL again, and the pause icon appears once
                    // onPrepared fires.
                    if (stateWrapper.getState() == MediaPlayerStateWrapper.State.STARTED) {
                        stateWrapper.stop();
                        stateWrapper.reset();
                        playButton.setImageResource(R.drawable.p_u_play);
                    } else {
                        stateWrapper.reset();
                        stateWrapper.setDataSource(url);
                        stateWrapper.prepareAsync();
                    }
                }
            });
        }
    }

    /**
     * Field initializers run before the constructor body, so this wrapper already exists when
     * setCtlButton attaches the click handler.
     */
    MediaPlayerStateWrapper stateWrapper = new MediaPlayerStateWrapper() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            super.onPrepared(mediaPlayer);
            if (playButton != null) {
                playButton.setImageResource(R.drawable.p_u_pause);
            }
        }
    };

    private void setStrings() {
        stationName.setText(station.getName());
        errorMessage.setText(StringsManager.getInstance().getString(R.string.an_network_error_offline));
        ctlMessage.setText(StringsManager.getInstance().getString(R.string.an_ctl_message_offline));
        ctlButton.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
    }

    private void setImages() {
        // The logo is loaded only when images exist and the logo string is non-empty; otherwise
        // the layout's own image stays.
        if (station.getImages() != null) {
            if (!StringUtil.isStringEmpty(station.getImages().getLogo())) {
                GlideManager.getGlide(getContext(), station.getImages().getLogo()).into(stationLogo);
            }
        }

        // The background is always the bundled splash drawable, blurred, whatever the station.
        GlideManager.getGlide(getContext(), Integer.valueOf(R.drawable.splash_bg)).apply(RequestOptions.bitmapTransform(new BlurTransformation())).into(backgroundPoster);
    }

    private void setPrevious() {
        // With no previous station the whole prev row is hidden instead of left empty; otherwise
        // tapping it opens a new SingleScreenActivity keyed by that station's id.
        if (prevStation != null) {
            prevName.setText((prevStation.getName()));
            if (prevStation.getImages() != null &&
                    !StringUtil.isStringEmpty(prevStation.getImages().getLogo())) {
                GlideManager.getGlide(getContext(), prevStation.getImages().getLogo()).into(prevImage);
            }

            findViewById(R.id.prev).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getContext(), SingleScreenActivity.class);
                    i.putExtra(SingleScreenActivity.KEY_STATION_ID, prevStation.getId());
                    getContext().startActivity(i);
                }
            });

        } else {
            findViewById(R.id.prev).setVisibility(GONE);
        }

    }
}
