/*
 * Binds a list row for one stream, filling in its name, an image that falls back to the channel
 * image, a tap action, and a play button whose state follows player entry events. bind fills the
 * views and opens a player subscription, and clean unsubscribes it. A tap either starts the CTL
 * call flow for CTL streams or toggles play and pause through PlayerManager. Subclasses call this
 * bind first and then restyle the same views.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

class StreamItemHolder extends ItemHolder {

    private static final String TAG = StreamItemHolder.class.getSimpleName();

    /**
     * Assigned by subscribeToPlayerEntryEvents on each bind and released by clean.
     */
    private Subscription playerSubscription;
    private View imgLayout;
    private TextView itemName;
    private PlayButton playBtn;
    private ProgramChannelViewParams programChannelViewParams;

    StreamItemHolder(ProgramChannelViewParams programChannelViewParams, View itemView) {
        super(programChannelViewParams, itemView);
        this.programChannelViewParams = programChannelViewParams;
        imgLayout = itemView.findViewById(R.id.image_container);
        itemName = (TextView) itemView.findViewById(R.id.item_name);
        playBtn = (PlayButton) itemView.findViewById(R.id.play_btn);
    }

    @Override
    void clean() {
        super.clean();
        // Resetting to null means a second clean, or a clean before any bind, does nothing.
        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }
    }

    @Override
    View getBottomLeftIcon() {
        return playBtn;
    }

    void bind(StreamItem item) {
        super.bind(item);
        Stream stream = item.getStream();

        itemName.setText(stream.getName());
        setStreamImage(stream);
        expandImageIfVideoStream(stream);
        setupItemViewClickListener(stream);
        subscribeToPlayerEntryEvents(stream, playBtn);
    }

    private void expandImageIfVideoStream(Stream stream) {
        // Only video streams whose image is not placed at the top get the wider video width. Every
        // other row keeps the width from its layout.
        if (ProgramsUtils.isVideoStream(stream) && !programChannelViewParams.isImagePositionTop()) {
            imgLayout.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.an_channel_image_video_width);
        }
    }

    private void setupItemViewClickListener(Stream stream) {
        itemView.setOnClickListener(view -> {
            //start ctl flow
            if (stream.getType() == Stream.TypeEnum.CTL) {
                // The station is looked up from the stream's channel and is only used for the
                // fallback phone number below.
                String stationId = StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId();

                // A non-null stream URL is used directly as the number to call. Otherwise the
                // number comes from the phone registered for the channel's station.
                String ctlNumber = stream.getUrl() !=null ? stream.getUrl(): CTLManager.getInstance().getPhone(stationId);

                // The view's context is cast to AppCompatActivity to get a fragment manager, so
                // the row must live in one. The call is made against the station for the last
                // station id, not the channel's station. The shown text is the description and the
                // listen warning joined by a space.
                CTLManager.getInstance().call(itemView.getContext(), ((AppCompatActivity) view.getContext()).getSupportFragmentManager(),
                        StationManager.getInstance().getStation(ApplicationManager.getLastStationId()), ctlNumber,
                        StringsManager.getInstance().getString(R.string.an_ctl_description) + " " +
                                StringsManager.getInstance().getString(R.string.an_ctl_listen_warning), stream);
                // Returning here keeps CTL streams from also being played or paused by the code
                // below.
                return;

            }
            // For every other stream a tap toggles: it pauses if this stream is the one playing,
            // and otherwise asks the player to start it.
            if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                PlayerManager.getInstance().pause(stream);
            } else {
                PlayerManager.getInstance().triggerPlay(stream);
            }
        });
    }

    private void subscribeToPlayerEntryEvents(final Stream stream, final PlayButton button) {
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
            // Incomplete events are logged and dropped without changing the button.
            if (event == null ||  event.getEntry() == null ||  event.getEntry().getId()==null) {
                Log.e(TAG, "Receive incomplete entry event....");
                return;
            }

            // Ids are compared ignoring case. For this stream, STARTED shows PLAYING, PREPARING
            // shows LOADING, and any other state shows PAUSED.
            if (event.getEntry().getId().equalsIgnoreCase(stream.getId())) {
                if (event.getState() == EntryEvent.State.STARTED) button.setState(PlayButton.State.PLAYING);
                else if (event.getState()== EntryEvent.State.PREPARING) button.setState(PlayButton.State.LOADING);
                else button.setState(PlayButton.State.PAUSED);
            } else {
                // An event for any other entry resets this button to PAUSED, so starting one
                // stream clears the playing state on other bound rows.
                button.setState(PlayButton.State.PAUSED);
            }

        });
    }

    private void setStreamImage(Stream stream) {
        String image = stream.getImage();
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
        // channel image.
        if(TextUtils.isEmpty(image)) image =  stream.getChannel().getImage();
        // Loads into the inherited imgLeft view, using a video or audio placeholder picked by
        // StreamListUtility.
        GlideManager.getGlide(itemView.getContext(), image)
                .placeholder(StreamListUtility.resourcePlaceHolder(stream))
                .into(imgLeft);
    }
}
