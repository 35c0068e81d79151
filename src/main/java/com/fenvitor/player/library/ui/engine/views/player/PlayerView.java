/*
 * Hosts the player panel that slides up over the app. generateView inflates the frame and the
 * controls, then places a main child component built from a "main" private parameter or a default
 * poster view. onViewCreated creates helper objects that each receive this view, plus a layout
 * listener that does one-time sizing and creates the transformer helper lazily.
 * SlidingUpPanelLayout callbacks are clamped and forwarded, and the expanded and collapsed states
 * fan out to helpers, ads and analytics and update the opened flag. clean removes the listener,
 * pauses video, and cleans and nulls each helper, which is why helpers are null-checked
 * throughout.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Color;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.station.TabsView;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * root of the player dialog views
 * implements sliding listener
 */
public class PlayerView extends UIComponent implements SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Type key this component reports through getTYPENAME.
     */
    public static final String TYPENAME = "player_view";

    // -- player
    private PlayerViewColorUtil colorUtil;
    private PlayerViewAudioUtil audioUtil;
    private PlayerViewCTLUtil ctlUtil;
    private PlayerViewVideoUtil videoUtil;
    private PlayerViewEntryStatusUtil entryStatusUtil;
    private PlayerViewCastUtil castUtil;
    /**
     * Created on the first layout callback rather than in onViewCreated, so slide and state events
     * that arrive earlier find it null and skip it.
     */
    private PlayerViewTransformerUtil transfomerUtil;
    private PlayerViewAdUtils adUtils;



    private View.OnLayoutChangeListener viewOnLayoutChangeListener;
    /**
     * True from the expanded state until the next collapsed state; exposed through isOpened.
     */
    private boolean opened = false;
    /**
     * Set by adjustUI so the one-time sizing runs only on the first layout change.
     */
    private boolean viewIsMeasured;
    /**
     * Child component placed in main_content; it also receives the measured height in adjustUI.
     */
    private UIComponent main;
    /**
     * Last stream given to showStream; it is sent with the player screen analytics event and may
     * still be null then.
     */
    private Stream currentStream;

    public PlayerView(final AppCompatActivity activity, final UIComponent parent, final FragmentManager fragmentManager, final UIObject params, final UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_player_view, null);

        ViewGroup bottomViewGroup = (ViewGroup) view.findViewById(R.id.bottom_layout);
        ViewGroup mainViewGroup = (ViewGroup) view.findViewById(R.id.main_content);

        // Passing bottomViewGroup as the root attaches the controls layout directly inside the
        // bottom area.
        getLayoutInflater().inflate(R.layout.an_player_view_controls, bottomViewGroup);

        // main

        if (getPrivateParams().getAttribute("main") != null) {
            // The "main" attribute wraps a UIObject whose "typename" attribute selects the factory
            // type, and that object's params and private params are passed through.
            UIObject u = (UIObject) getPrivateParams().getAttribute("main").getValue();

            main = UIComponentFactory.getUIComponent(u.getAttribute("typename").getValue().toString(),
                                                     u.getParams(), u.getPrivateParams(),
                                                     getContext(), this,
                                                     getFragmentManager());
        } else {
            // Default child requested under the type "stream_poster_view" with no params;
            // showPoster has an effect only when main is a StreamPosterView.
            main = UIComponentFactory.getUIComponent("stream_poster_view", null, null,
                                                     getContext(), this, getFragmentManager());
        }

        mainViewGroup.addView(main.getView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        colorUtil = new PlayerViewColorUtil(this);
        audioUtil = new PlayerViewAudioUtil(this);
        ctlUtil = new PlayerViewCTLUtil(this);
        videoUtil = new PlayerViewVideoUtil(this);
        entryStatusUtil = new PlayerViewEntryStatusUtil(this);
        castUtil = new PlayerViewCastUtil(this);
        adUtils = new PlayerViewAdUtils(this);

        viewOnLayoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Only the first layout pass runs adjustUI; later layout changes reach only the
                // transformer check.
                if (!viewIsMeasured) {
                    adjustUI();
                }

                if (transfomerUtil == null) {
                    transfomerUtil = new PlayerViewTransformerUtil(PlayerView.this);
                }
            }
        };

        view.addOnLayoutChangeListener(viewOnLayoutChangeListener);
    }

    /**
     * The stream is stored before forwarding, so getCurrentStream returns it even when the helpers
     * are not yet created or have been cleaned.
     */
    void showStream(final Stream stream) {
        currentStream = stream;

        if (colorUtil != null) {
            colorUtil.showStream(stream);
        }

        if (videoUtil != null) {
            videoUtil.showStream(stream);
        }
    }

    void showPoster(final String url) {
        // Does nothing for any other main component type.
        if (main instanceof StreamPosterView) {
            ((StreamPosterView) main).showPoster(url);
        }
    }

    /**
     * Clamps the offset to the range 0 to 1 before forwarding, so for example -0.2 becomes 0 and
     * 1.3 becomes 1.
     */
    private void onPanelSlide(float slideOfset) {
        if (slideOfset < 0) {
            slideOfset = 0;
        }

        if (slideOfset > 1) {
            slideOfset = 1;
        }

        if (transfomerUtil != null) {
            transfomerUtil.onSlide(slideOfset);
        }
    }

    /**
     * The transformer and video are told first, then opened is cleared and ads and the bottom
     * banner are hidden. Finally the transformer is pinned to offset 0 so its state matches a
     * fully collapsed panel even if the last slide callback stopped short.
     */
    private void onPanelCollapsed() {
        Log.d(TAG, "onPanelCollapsed");

        if (transfomerUtil != null) {
            transfomerUtil.onPanelClosed();
        }

        if (videoUtil != null) {
            videoUtil.onPanelClosed();
        }

        opened = false;

        if (adUtils != null) {
            adUtils.hidePlayerAds();
            adUtils.hideBottomBanner();
        }
        if (transfomerUtil != null) {
            transfomerUtil.onSlide(0);
        }
    }

    /**
     * Mirror of collapse: opened is set first, helpers are notified, the screen view is tracked,
     * player ads are shown, and the transformer is pinned to offset 1.
     */
    private void onPanelExpanded() {
        Log.d(TAG, "onPanelExpanded");

        opened = true;

        if (transfomerUtil != null) {
            transfomerUtil.onPanelOpened();
        }

        if (videoUtil != null) {
            videoUtil.onPanelOpened();
        }

        if (ctlUtil != null) {
            ctlUtil.onOpened();
        }

        if (colorUtil != null) {
            colorUtil.onPanelOpened();
        }

        AnalyticsManager.getInstance().trackPlayerScreenView(currentStream);

        if (adUtils != null) {
            adUtils.showPlayerAds();
        }

        if (transfomerUtil != null) {
            transfomerUtil.onSlide(1);
        }
    }

    PlayerViewColorUtil getColorUtil() {
        return colorUtil;
    }

    @Override
    public void clean() {

        // The layout listener is removed first so no layout pass can call adjustUI or recreate the
        // transformer while cleanup runs.
        if (view != null && viewOnLayoutChangeListener != null) {
            view.removeOnLayoutChangeListener(viewOnLayoutChangeListener);
            viewOnLayoutChangeListener = null;
        }

        // Playback is paused only when the last player event's entry is a video; other entries are
        // left playing.
        if (PlayerManager.getInstance().getLastEvent() != null &&
            Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
            PlayerManager.getInstance().pause();
        }

        // The base cleanup runs before the helpers are cleaned and nulled, and each null check
        // lets a repeated clean skip them.
        super.clean();

        // remove subscriptions
        if (entryStatusUtil != null) {
            entryStatusUtil.clean();
            entryStatusUtil = null;
        }

        if (audioUtil != null) {
            audioUtil.clean();
            audioUtil = null;
        }

        if (videoUtil != null) {
            videoUtil.clean();
            videoUtil = null;
        }

        if (transfomerUtil != null) {
            transfomerUtil.clean();
            transfomerUtil = null;
        }

        if (colorUtil != null) {
            colorUtil.clean();
            colorUtil = null;
        }

        if (ctlUtil != null) {
            ctlUtil.clean();
            ctlUtil = null;
        }

        if (adUtils != null) {
            adUtils.clean();
            adUtils = null;
        }

        if (castUtil != null) {
            castUtil.clean();
            castUtil = null;
        }
    }

    @Override
    public int getDefaultBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public boolean isOpened() {
        return opened;
    }


    PlayerViewTransformerUtil getTransformerUtil() {
        return transfomerUtil;
    }

    PlayerViewVideoUtil getVideoUtil() {
        return videoUtil;
    }

    @Override
    public boolean getHideBanner() {
        // The banner is hidden when either the player-specific attribute or the general attribute
        // is true.
        return  getUIAttributeBooleanValue("player_hide_banner", false) ||
                getUIAttributeBooleanValue("hide_banner", false);
    }

    Stream getCurrentStream() {
        return currentStream;
    }

    boolean isTabUI() {
        // The player counts as tab UI only when its direct parent is a TabsView.
        return parent instanceof TabsView;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        Log.d(TAG, "onPanelSlide " + slideOffset);
        onPanelSlide(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        Log.d(TAG, "onPanelStateChanged " + newState);

        // Only the EXPANDED and COLLAPSED states act; the other listed states are ignored.
        switch (newState) {
            case EXPANDED:
                onPanelExpanded();
                break;

            case COLLAPSED:
                onPanelCollapsed();
                break;

            case ANCHORED:
            case DRAGGING:
            case HIDDEN:
                break;
        }
    }

    /**
     * Called from the first layout change, when the content area has a laid-out height to pass
     * down to the main component.
     */
    private void adjustUI() {
        View mainViewGroup = view.findViewById(R.id.main_content);
        mainViewGroup.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Marks the channel and station name views as selected.
        view.findViewById(R.id.channel_name).setSelected(true);
        view.findViewById(R.id.player_station_name).setSelected(true);

        // Uses the laid-out height from getHeight rather than the measured height, then gives it
        // to main as its parent height and sizes main to 100% of it.
        int h = mainViewGroup.getHeight();
        main.setParentHeight(h);
        main.setHeightSize(new Size("100%"));

        viewIsMeasured = true;
    }
}
