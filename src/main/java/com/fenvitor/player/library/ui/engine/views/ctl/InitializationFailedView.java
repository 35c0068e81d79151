/*
 * Builds an offline screen from an inflated layout: the app's label, icon, splash background and
 * an offline message, with the call and previous buttons hidden. If a live stream URL is stored in
 * preferences or configured by default, a play button toggles its playback through a
 * MediaPlayerStateWrapper. A refresh button asks the Initializer to retry, guarded by
 * isRefreshing. While the view is attached it subscribes to Initializer results; a failure resets
 * the guard and ends the progress animation. Detaching unsubscribes and stops playback.
 */
package com.fenvitor.player.library.ui.engine.views.ctl;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.StringUtil;
import com.github.jorgecastilloprz.FABProgressCircle;

import rx.Subscription;

/**
 * "call_to_listen_view": the offline screen shown when the application could not be initialized.
 * It offers to listen to the default live stream meanwhile and to retry the initialization.
 * On a successful retry the waiting activity continues; on a failed one the retry button is enabled again.
 */
public class InitializationFailedView extends UIComponent {

    public static final String TYPENAME = "call_to_listen_view";

    private FABProgressCircle fabProgressCircle;
    private ImageView playButton;
    /**
     * Blocks overlapping retries: it is set on tap and cleared only when the Initializer reports
     * failure, so a success leaves it set.
     */
    private boolean isRefreshing = false;
    /**
     * Held only while the view is attached and null otherwise, which also keeps the attach
     * listener from subscribing twice.
     */
    private Subscription initSubscription;

    /**
     * Switches the button to pause once playback starts; super runs first, so the player has
     * already started when the icon changes.
     */
    private final MediaPlayerStateWrapper stateWrapper = new MediaPlayerStateWrapper() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            super.onPrepared(mediaPlayer);
            // playButton stays null until generateView has run.
            if (playButton != null) {
                playButton.setImageResource(R.drawable.p_u_pause);
            }
        }
    };

    public InitializationFailedView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                                    UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        Context context = getContext();
        RelativeLayout root = new RelativeLayout(context);
        getLayoutInflater().inflate(R.layout.an_station_load_error, root, true);

        fabProgressCircle = root.findViewById(R.id.fab_circle);
        playButton = root.findViewById(R.id.play_button);
        TextView ctlMessage = root.findViewById(R.id.ctl_message);

        // no station is known yet: show the application instead
        ((TextView) root.findViewById(R.id.station_name)).setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        ((ImageView) root.findViewById(R.id.station_logo)).setImageResource(R.mipmap.ic_launcher);
        ((ImageView) root.findViewById(R.id.background_poster)).setImageResource(R.drawable.splash_bg);
        ((TextView) root.findViewById(R.id.error_message)).setText(getString(R.string.an_network_error_offline));
        root.findViewById(R.id.ctl_button).setVisibility(View.GONE);
        root.findViewById(R.id.prev).setVisibility(View.GONE);

        // listen to the last (or configured) live stream while offline
        final String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("default_live_url", context.getString(R.string.cfg_default_live_url));
        // An empty URL hides both the listen message and the play button, leaving only the retry
        // button.
        if (StringUtil.isStringEmpty(url)) {
            ctlMessage.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        } else {
            ctlMessage.setText(getString(R.string.an_listen_message_offline));
            playButton.setOnClickListener(v -> {
                // Any state other than STARTED, including PREPARING or ERROR, restarts the stream.
                // reset comes first because setDataSource acts only from IDLE, and prepareAsync
                // only from INITIALIZED or STOPPED.
                if (stateWrapper.getState() == MediaPlayerStateWrapper.State.STARTED) {
                    stopPlayback();
                } else {
                    stateWrapper.reset();
                    stateWrapper.setDataSource(url);
                    stateWrapper.prepareAsync();
                }
            });
        }

        root.findViewById(R.id.refresh_btn).setOnClickListener(v -> {
            // Repeated taps are ignored until the Initializer reports a failure.
            if (isRefreshing) {
                return;
            }
            isRefreshing = true;
            fabProgressCircle.show();
            Initializer.getInstance().retryInitialization();
        });

        // follow the retries only while shown; stop the offline stream when the screen goes away
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // No subscription is made when the Initializer has no instance yet.
                if (initSubscription == null && Initializer.getInstance() != null) {
                    initSubscription = Initializer.getInstance().subscribe(success -> {
                        // Only failures are handled here; a success changes nothing in this view.
                        if (!success) {
                            isRefreshing = false;
                            fabProgressCircle.beginFinalAnimation();
                        }
                    });
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (initSubscription != null) {
                    initSubscription.unsubscribe();
                    initSubscription = null;
                }
                // Leaving the window also ends the offline stream and restores the play icon.
                stopPlayback();
            }
        });

        return root;
    }

    private void stopPlayback() {
        // stop acts only from PREPARED or STARTED; reset then returns any state, including
        // PREPARING or ERROR, to IDLE.
        stateWrapper.stop();
        stateWrapper.reset();
        if (playButton != null) {
            playButton.setImageResource(R.drawable.p_u_play);
        }
    }

    private String getString(int resId) {
        // Falls back to the Context's own resources when StringsManager has no instance.
        return StringsManager.getInstance() != null ? StringsManager.getInstance().getString(resId) : getContext().getString(resId);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
