/*
 * Connects the player screen's views to the shared PlayerManager, ChannelsManager, AppStateManager
 * and schedule event streams, and turns taps on play, previous, next, seek, share, sleep timer and
 * alarm into PlayerManager calls. The constructor looks up the widgets, wires the listeners and
 * opens the subscriptions. The callbacks then share a few fields: the shown stream (entry), the
 * filtered channel list, the last matching track data event and the last entry state. showStream
 * runs when a new stream appears: it records the entry, picks the CTL or normal layout and resets
 * progress and navigation. setChannelNameLogic then fills the secondary line from track metadata,
 * the program schedule or the channel name. clean must be called when the view goes away, to drop
 * the stored subscriptions and the main click listeners.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.media.TrackDataEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.ui.engine.views.station.OpenCTLBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * One instance is created per PlayerView through the package-private constructor, and it stays
 * bound to that view until clean() is called.
 */
public class PlayerViewEntryStatusUtil {
    private static final String TAG = PlayerViewEntryStatusUtil.class.getSimpleName();

    /**
     * Owning player screen; its view tree supplies every widget, and its UI attributes turn the
     * recording, sleep timer and alarm features on or off.
     */
    private PlayerView playerView;
    /**
     * Channel updates for the PlayerView's station id; each update rebuilds the channels field.
     */
    private Subscription channelsSubscription;
    /**
     * Entry state events; each one is handled on the view's thread and updates the play icons and
     * the channel line.
     */
    private Subscription entryEventSubscription;

    /**
     * Playback position events, applied only when they belong to the shown entry.
     */
    private Subscription progressSubscription;

    // region subscription for getting latest trackData/meta info
    private Subscription trackDataSubscription;
    // endregion

    // region subscription for sleep timer
    private Subscription sleepTimerDataSubscription;
    // endregion

    // region subscription for alarm clock receiver
    private Subscription alarmDataSubscription;
    // endregion

    // Thumbnail visibility based on app visibility
    private Subscription appStateSubscription;

    // region class elements
    private View view;
    /**
     * Top player widgets and their bottom (mini player) counterparts, which are kept in step: each
     * name written to streamName or channelName is also written to bottomStreamName or
     * bottomChannelName.
     */
    private View prevBtn;
    private ImageView playBtn;
    private View nextBtn;
    private ImageView miniButtonPlay;
    private TextView streamName;
    private TextView channelName;
    private TextView bottomStreamName;
    private TextView bottomChannelName;
    private SeekBarCompat videoProgress;
    private TextView elapsedTime;
    private TextView remainingTime;
    private ImageView videoThumbnail;
    private RecordingButton recordingButton;
    // endregion


    private Stream entry; // not null when stream has been sent
    /**
     * Copy of the station's channels, filtered by the 'streams' and 'hidden_streams' attributes
     * and with HTML streams dropped; channels left with no streams are omitted. It is null until
     * the first channels update, and the play, next, previous and share handlers index into it.
     */
    private List<Channel> channels;
    /**
     * Latest track metadata whose stream id matched the shown entry; it is cleared on PREPARING so
     * an old title doesn't carry over to a stream that is loading.
     */
    private TrackDataEvent trackDataEvent;
    /**
     * Views swapped by showCtlPlayer and showStreamPlayer; for CTL-type streams the CTL set takes
     * the place of playerControls.
     */
    private View ctlBackground, ctlControls, ctlHeader, playerControls, socialContainer, homeLabel;

    /**
     * Read once from the 'enable_audio_recording' attribute, default false; showStream uses it to
     * show or hide the recording button.
     */
    private boolean enableAudioRecording;
    /**
     * From the an_cfg_show_home_label_in_player boolean resource; showStreamPlayer shows the home
     * label only when this is set and the player is opened.
     */
    private boolean showHomeLabel;

    /**
     * Looked up only when 'enable_sleep_timer' is on, so both sleep timer views stay null
     * otherwise.
     */
    private View sleepTimerActive;
    private ImageView sleepTimerInactive;

    // region Alarm clock icon
    private ImageView alarmIcon;
    // endregion

    // region Live schedule
    private Subscription liveScheduleSubscription;
    // endregion

    private TextView ctlStreamName;
    /**
     * Tapping it posts the CTL target to OpenCTLBus; the listener is set in showCtlPlayer.
     */
    private View ctlButton;

    /**
     * Last state the entry event handler processed; a new event rebuilds the channel line only
     * when its state differs from this one, apart from PREPARING and ERROR, which set their own
     * text.
     */
    private EntryEvent.State entryState;

    /**
     * Distance in progress units within which a live-seekable progress report counts as matching
     * the seek bar; see isLiveSeekingProgressInsideThreshold.
     */
    private int LIVE_SEEKING_THRESHOLD = 10;
    /**
     * Lowest position a live seekable seek can go to: a release at or below 10 seeks to 10.
     */
    private int LIVE_SEEKING_LOWER_LIMIT = 10;


    /**
     * Needs the PlayerView's view already inflated, since every widget is looked up through
     * playerView.getView(); the subscriptions opened here stay live until clean().
     */
    PlayerViewEntryStatusUtil(PlayerView playerView) {
        this.playerView = playerView;
        view = this.playerView.getView();
        prevBtn = view.findViewById(R.id.prev_button);
        playBtn = (ImageView) view.findViewById(R.id.play_button);
        nextBtn = view.findViewById(R.id.next_button);
        ImageView shareButton = (ImageView) view.findViewById(R.id.share_button);
        miniButtonPlay = (ImageView) view.findViewById(R.id.mini_button_play);
        streamName = (TextView) view.findViewById(R.id.player_stream_name);
        channelName = (TextView) view.findViewById(R.id.player_station_name);
        bottomStreamName = (TextView) view.findViewById(R.id.stream_name);
        bottomChannelName = (TextView) view.findViewById(R.id.channel_name);
        videoProgress = (SeekBarCompat) view.findViewById(R.id.video_progress);
        elapsedTime = (TextView) view.findViewById(R.id.elapsed_time);
        remainingTime = (TextView) view.findViewById(R.id.remaining_time);
        videoThumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
        recordingButton = (RecordingButton) view.findViewById(R.id.recording_button);

        ctlBackground = playerView.getView().findViewById(R.id.ctl_background);
        ctlControls = playerView.getView().findViewById(R.id.player_ctl_controls);
        ctlStreamName = (TextView) playerView.getView().findViewById(R.id.ctl_stream_title);
        ctlButton = playerView.getView().findViewById(R.id.ctl_stream_button);
        ctlHeader = playerView.getView().findViewById(R.id.ctl_header);
        playerControls = playerView.getView().findViewById(R.id.bottom_layout);
        socialContainer = playerView.getView().findViewById(R.id.social_container);
        homeLabel = playerView.getView().findViewById(R.id.home_label);

        enableAudioRecording = playerView.getUIAttributeBooleanValue("enable_audio_recording", false);

        // Mini player colours: an icon tint and the fill of the play button's GradientDrawable
        // background, each falling back to a colour resource.
        int cta = playerView.getColorUIAttribute("miniplayer_cta_color", playerView.getColor(R.color.content_semi_transparent_bg_dark));
        int ctaBkg = playerView.getColorUIAttribute("miniplayer_cta_background",
                playerView.getColor(R.color.an_poster_overlay));

        // Read from resources rather than UI attributes, so it applies to the whole build and not
        // to each screen.
        showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

        // The tag holds the last seen visibility of channelName, so the layout listener below
        // resizes streamName only when that visibility changes and not on every layout pass.
        channelName.setTag(channelName.getVisibility());
        channelName.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int currentVisibility = channelName.getVisibility();
            // E.g. channelName goes from GONE to VISIBLE: the stored GONE differs, the tag becomes
            // VISIBLE and streamName gets the an_player_stream_name size. Later passes with it
            // still VISIBLE do nothing, and hiding it again switches to
            // an_player_stream_name_single.
            if ((int) channelName.getTag() != currentVisibility) {
                channelName.setTag(channelName.getVisibility());
                if (currentVisibility == View.VISIBLE) {
                    streamName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name));
                } else {
                    streamName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name_single));
                }
            }
        });

        // Starts on the play icon; the entry event handler swaps it to pause on STARTED.
        miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
        miniButtonPlay.setColorFilter(cta);
        ((GradientDrawable) miniButtonPlay.getBackground()).setColor(ctaBkg);


        ((TextView) playerView.getView().findViewById(R.id.ctl_stream_info))
                .setText(StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));
        ((TextView) playerView.getView().findViewById(R.id.ctl_header_title))
                .setText(StringsManager.getInstance().getString(R.string.an_ctl_stream_not_available));
        ((TextView) playerView.getView().findViewById(R.id.ctl_message))
                .setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));

        // region sleep timer
        final View sleepTimerView = view.findViewById(R.id.sleep_timer);
        // The sleep timer is on unless 'enable_sleep_timer' is false; when it is off the view is
        // hidden and no subscription is opened, so sleepTimerDataSubscription stays null.
        if (playerView.getUIAttributeBooleanValue("enable_sleep_timer", true)) {
            sleepTimerView.setVisibility(View.VISIBLE);
            sleepTimerActive = view.findViewById(R.id.sleep_timer_active);
            sleepTimerInactive = (ImageView) view.findViewById(R.id.sleep_timer_inactive);

            ((TextView) sleepTimerActive.findViewById(R.id.sleep_timer_label))
                    .setText(StringsManager.getInstance().getString(R.string.an_sleep_label).toUpperCase());

            sleepTimerInactive.setOnClickListener(v -> showSleepTimerDialog(playerView));
            sleepTimerActive.setOnClickListener(v -> showSleepTimerDialog(playerView));

            // When the timer is done the inactive icon comes back. Otherwise only the active
            // label's text is refreshed; its visibility is set by the dialog callbacks.
            sleepTimerDataSubscription = PlayerManager.getInstance().subscribeToSleepTimer(sleepTimerDataEvent -> {
                if (sleepTimerDataEvent.isDone()) {
                    sleepTimerInactive.setVisibility(View.VISIBLE);
                    sleepTimerActive.setVisibility(View.GONE);
                } else {
                    String remainingTime = DateUtil.secondsToString(sleepTimerDataEvent.getRemainingMinutes());

                    TextView mTextField = (TextView) sleepTimerActive.findViewById(R.id.sleep_timer_active_min);
                    mTextField.setText(remainingTime);
                }
            });
        } else {
            sleepTimerView.setVisibility(View.GONE);
        }
        // endregion

        // region alarm clock
        alarmIcon = (ImageView) view.findViewById(R.id.alarm_time_icon);
        // The alarm clock works like the sleep timer: it is on by default, and when
        // 'enable_alarm_clock' is false the icon is hidden and no subscription is opened. The icon
        // starts from PlayerManager's current alarm state.
        if (playerView.getUIAttributeBooleanValue("enable_alarm_clock", true)) {
            alarmIcon.setVisibility(View.VISIBLE);
            alarmIcon.setOnClickListener(v -> {
                showAlarmDialog(playerView);
            });

            if (PlayerManager.getInstance().alarmActive()) {
                alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
            } else {
                alarmIcon.setImageResource(R.drawable.an_alarm_icon);
            }
            // Any alarm receiver event puts the icon back on the inactive drawable.
            alarmDataSubscription = PlayerManager.getInstance().subscribeToAlarmReceiver(alarmDataEvent -> {
                alarmIcon.setImageResource(R.drawable.an_alarm_icon);
            });
        } else {
            alarmIcon.setVisibility(View.GONE);
        }
        // endregion

        liveScheduleSubscription = PlayerManager.getInstance().subscribeToLiveSchedule(liveScheduleEvent -> {
            // Each live schedule event rewrites both stream names and the channel line from the
            // new program.
            updateEntry(liveScheduleEvent);
        });

        // Shares the stream PlayerManager played last, or else the first stream of the first
        // filtered channel.
        shareButton.setOnClickListener(v -> {
            Stream lastStream = PlayerManager.getInstance().getLastStream();
            if (lastStream != null) {
                ShareManager.getInstance().shareStream(lastStream);
            } else {
                ShareManager.getInstance().shareStream(channels.get(0).getStreams().get(0));
            }
        });

        // get channels and re-show the current stream once a stream update has arrived
        channelsSubscription = ChannelsManager.getInstance().subscribeToChannels(this.playerView.getStationId(), channels -> {
            // Filtering runs on every channels update, and this.channels is replaced with a new
            // list each time.
            List<Channel> filteredChannels = ProgramsUtils.filterChannels(channels,
                    this.playerView.getUIAttributeStringListValue("streams", null),
                    this.playerView.getUIAttributeStringListValue("hidden_streams", null));
            this.channels = new ArrayList<>();

            // filter HTML streams
            for (Channel ch : filteredChannels) {
                List<Stream> streamList = new ArrayList<>();
                for (Stream s : ch.getStreams()) {
                    // Only HTML-type streams are dropped; every other type is kept in its original
                    // order.
                    if (s.getType() != Stream.TypeEnum.HTML) {
                        streamList.add(s);
                    }
                }
                // A channel whose streams were all HTML is left out entirely, so every channel in
                // this.channels has at least one stream.
                if (streamList.size() > 0) {
                    // Fields are copied into a new Channel so the filtered stream list can be set
                    // without calling setStreams on the instance ChannelsManager passed in.
                    Channel c = new Channel();
                    c.setDescription(ch.getDescription());
                    c.setId(ch.getId());
                    c.setImage(ch.getImage());
                    c.setName(ch.getName());
                    c.setPriority(ch.getPriority());
                    c.setQuality(ch.getQuality());
                    c.setStreams(streamList);
                    c.setPremiumContent(ch.getPremiumContent());
                    // The stream count is copied as it is, so it can differ from the size of the
                    // filtered list.
                    c.setStreamCount(ch.getStreamCount());
                    this.channels.add(c);
                }
            }

            // When a stream is already shown, its id is looked up in the channels this update
            // delivered, and showStream gets that fresh instance; the first match ends the
            // callback.
            if (entry != null) {
                // only if some stream has arrived it can be searched for
                for (Channel ch : channels) {
                    if (ch.getStreams() != null) {
                        for (Stream strm : ch.getStreams()) {
                            if (strm.getId() != null && strm.getId().equals(entry.getId())) {
                                showStream(strm);
                                return;
                            }
                        }
                    }
                }
            }
        });

        //We use stream event here to populate the UI
        //PlayerView should have a feedback if we have stream as we are any time PAUSED
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(eve -> {
            // Posted to the view's thread because UI changes follow; the checks below drop the
            // event if the activity is destroyed or finishing by the time it runs.
            view.post(() -> {

                // Let's do some safeguard
                if (Build.VERSION.SDK_INT >= 17 && playerView.getContext().isDestroyed()) {
                    // if API level >= 17 and the activity is destroyed, we're bailing
                    return;
                }

                if (playerView.getContext().isFinishing()) {
                    // if the activity is finishing, we're bailing
                    return;
                }

                // just update the actual view
                try {
                    Log.d(TAG, "Handling stream events:" + eve);
                    // Events without an entry are logged and ignored, and the UI stays as it was.
                    if (eve == null || eve.getEntry() == null) {
                        // do nothing since stream update arrives with null param
                        Log.e(TAG, "Event received is null... Please investigate");
                        return;
                    }
                    // showStream runs only for the first entry, or when Util.isTheSameStream says
                    // the event's entry is a different stream, so repeated state events don't
                    // reset progress or layout.
                    if (entry == null || !Util.isTheSameStream(eve.getEntry(), entry)) {
                        showStream(eve.getEntry());
                    }
                    // PREPARING hides the thumbnail, drops old track data and shows the loading
                    // text on both channel lines; ERROR shows the stream-down text instead.
                    if (eve.getState() == EntryEvent.State.PREPARING) {
                        videoThumbnail.setVisibility(View.GONE);
                        trackDataEvent = null;
                        channelName.setVisibility(View.VISIBLE);
                        channelName.setText(StringsManager.getInstance().getString(R.string.an_loading));
                        bottomChannelName.setVisibility(View.VISIBLE);
                        bottomChannelName.setText(StringsManager.getInstance().getString(R.string.an_loading));
                    } else if (eve.getState() == EntryEvent.State.ERROR) {
                        channelName.setVisibility(View.VISIBLE);
                        channelName.setText(
                                StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));
                        bottomChannelName.setVisibility(View.VISIBLE);
                        bottomChannelName.setText(
                                StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));
                    } else if (entryState != eve.getState()) {
                        setChannelNameLogic();
                    }
                    // Only STARTED shows the pause icons; every other state shows play.
                    switch (eve.getState()) {
                        case STARTED:
                            playBtn.setImageResource(R.drawable.p_u_pause);
                            miniButtonPlay.setImageResource(R.drawable.p_u_pause_stream_simple_alternate);
                            break;
                        default:
                            // we consider all states as paused, STOPPED, ENDING, ENDED etc
                            playBtn.setImageResource(R.drawable.p_u_play);
                            miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
                            break;
                    }
                    // Content descriptions follow the state as well, so accessibility services
                    // announce the right action.
                    playBtn.setContentDescription(Util.getPlayImageContentDescription(eve.getState()));
                    miniButtonPlay.setContentDescription(Util.getPlayImageContentDescription(eve.getState()));
                    // Stored after the UI update, so the next event compares against this one.
                    entryState = eve.getState();

                    // END hands over to handleAutoPlay, which may start the channel's next stream.
                    if (eve.getState() == EntryEvent.State.END) {
                        handleAutoPlay(eve);
                    }
                } catch (Exception e) {
                    // Any exception during the update is logged at debug level and swallowed, so
                    // one bad event doesn't stop later ones.
                    Log.d(TAG, "error on update stream, probably activity is finishing", e);
                }
            });
        });

        // Events are matched by id against the shown entry; events for any other stream, or
        // arriving before a stream is shown, are ignored.
        progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent(progressEvent -> {
            if (view != null && entry != null && progressEvent.getEntry() != null
                    && entry.getId() != null && entry.getId().equals(progressEvent.getEntry().getId())) {
                view.post(() -> {
                    // The default label text is the formatted progress. For VOD the bar follows
                    // each event; for live streams that can't be seeked the label shows that text
                    // but the bar is left alone.
                    String stringSet = TimeUtil.formatTime(progressEvent.getProgress());
                    if (progressEvent.getEntry() != null) {
                        if (!progressEvent.getEntry().getLive()) {
                            // VOD
                            videoProgress.setProgress(progressEvent.getProgress());
                        } else {
                            // For live seekable streams the bar's max marks the live point.
                            // showStream resets it to 0, so the first positive report (e.g. 600)
                            // becomes both max and position. Behind the live point the thumb jumps
                            // only to reports outside the threshold, and the label shows the
                            // negative offset from max, recomputed on every event.
                            if (progressEvent.getEntry().getIsSeekable()) {
                                // LIVE SEEKABLE
                                // Set max first time when live seekable metadata is received from PlayerManager
                                if (videoProgress.getMax() == 0 && progressEvent.getProgress() > 0) {
                                    videoProgress.setMax(progressEvent.getProgress());
                                    videoProgress.setProgress(progressEvent.getProgress());
                                }
                                // Handle behaviour checking whether at live point
                                if (videoProgress.getMax() == videoProgress.getProgress()) {
                                    // At live point
                                    if (isLiveSeekingProgressInsideThreshold(progressEvent)) {
                                        // At the live point, a report within the threshold clears
                                        // the label. E.g. max and progress are 600 and the report
                                        // is 605: the difference is 5 <= 10, so nothing moves and
                                        // no offset shows.
                                        stringSet = "";
                                    } else {
                                        // At live point and not inside threshold, move seekbar to the reported progress
                                        videoProgress.setProgress(progressEvent.getProgress());
                                        // A report further away, e.g. 580 with max 600, moves the
                                        // thumb to 580, and the label shows '-' followed by
                                        // formatTime(20).
                                        stringSet = String.format("-%s",
                                                TimeUtil.formatTime((long) (videoProgress.getMax() - videoProgress.getProgress())));
                                    }
                                } else {
                                    // Not at live point behind live point
                                    if (!isLiveSeekingProgressInsideThreshold(progressEvent)) {
                                        // Check for events sent for seekbar scrubbing
                                        videoProgress.setProgress(progressEvent.getProgress());
                                    }
                                    // Make sure that end value is re-calculated every event
                                    stringSet = String.format("-%s",
                                            TimeUtil.formatTime((long) (videoProgress.getMax() - videoProgress.getProgress())));
                                }
                            }
                        }

                    }
                    //individual TextViews have set visibilities in showStream
                    elapsedTime.setText(stringSet);
                });
            }
        });

        // Track data is stored only for the shown entry's id, and the channel line is then rebuilt
        // on the view's thread.
        trackDataSubscription = PlayerManager.getInstance().subscribeToTrackDataEvent(trackDataEvent -> {
            if (view != null && entry != null && trackDataEvent.getStream() != null && entry.getId().equals(trackDataEvent.getStream().getId())) {
                this.trackDataEvent = trackDataEvent;
                view.post(() ->
                        setChannelNameLogic());
            }
        });

        // Pauses the last stream when it is STARTED; otherwise plays it again, unless
        // PlayerManager reports it as a cloned stream. With no usable last event, or a cloned
        // stream that isn't playing, it plays the first stream of the first filtered channel.
        playBtn.setOnClickListener(v -> {
            // if there's an open stream, open it, otherwise launch first stream of first channel
            EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
            if (lastEvent != null && lastEvent.getEntry() != null &&
                    // we always want to start playing the live stream, exception when player is already playing
                    (lastEvent.getState() == EntryEvent.State.STARTED || !PlayerManager.getInstance().isClonedStream(lastEvent.getEntry()))) {
                if (lastEvent.getState() == EntryEvent.State.STARTED) {
                    PlayerManager.getInstance().pause();

                    // region analytics
                    AnalyticsManager.getInstance().trackPlayerAction(
                            StationManager.getInstance().getStationForChannel(lastEvent.getEntry().getChannel().getId()),
                            AnalyticsManager.PlayerAction.PAUSE, AnalyticsManager.PlayerScreen.player);
                    // endregion

                } else {
                    PlayerManager.getInstance().triggerPlay(lastEvent.getEntry());

                    // region analytics
                    AnalyticsManager.getInstance().trackPlayerAction(
                            StationManager.getInstance().getStationForChannel(lastEvent.getEntry().getChannel().getId()),
                            AnalyticsManager.PlayerAction.PLAY, AnalyticsManager.PlayerScreen.player);
                    // endregion

                }
            } else {
                // This fallback needs channels to be loaded and non-empty.
                PlayerManager.getInstance().triggerPlay(channels.get(0).getStreams().get(0));

                // region analytics
                AnalyticsManager.getInstance().trackPlayerAction(
                        StationManager.getInstance().getStationForChannel(channels.get(0).getStreams().get(0).getChannel().getId()),
                        AnalyticsManager.PlayerAction.PLAY, AnalyticsManager.PlayerScreen.player);
                // endregion
            }
        });

        // Next picks the following stream in the current channel, else the first stream of the
        // next filtered channel, wrapping after the last. E.g. on the last stream of channel 2 of
        // 3 it plays channel 3's first stream; on channel 3 it plays channel 1's first.
        nextBtn.setOnClickListener(v -> {

            // switch to the next stream if there's an open stream (in the channel, or in the next channel)
            EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
            if (lastEvent != null && lastEvent.getEntry() != null) {
                Stream current = lastEvent.getEntry();
                Stream toPlay;
                // The index is taken in the stream's own channel object, while the channel index
                // below is taken in the filtered channels list.
                int streamIndex = Util.getIndexOfStream(current.getChannel().getStreams(), current);
                if (streamIndex < current.getChannel().getStreams().size() - 1) {
                    toPlay = current.getChannel().getStreams().get(streamIndex + 1);
                } else {
                    int channelIndex = Util.getIndexOfChannel(channels, current.getChannel());
                    if (channelIndex < channels.size() - 1) {
                        toPlay = channels.get(channelIndex + 1).getStreams().get(0);
                    } else {
                        // repeat in the loop mode,play the first channel if we are on the last channel
                        toPlay = channels.get(0).getStreams().get(0);
                    }
                }
                PlayerManager.getInstance().triggerPlay(toPlay);

                // region analytics
                AnalyticsManager.getInstance().trackPlayerAction(
                        StationManager.getInstance().getStationForChannel(toPlay.getChannel().getId()),
                        AnalyticsManager.PlayerAction.NEXT);
                // endregion

            } else {
                // With no last stream, next behaves like the play button.
                playBtn.callOnClick();
            }
        });

        // Previous mirrors next: it picks the earlier stream in the channel, else the last stream
        // of the previous channel, and from the first channel it wraps to the last stream of the
        // last channel.
        prevBtn.setOnClickListener(v -> {
            // switch to the previous stream if there's an open stream (in the channel, or in the previous channel)
            EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
            if (lastEvent != null && lastEvent.getEntry() != null) {
                Stream current = lastEvent.getEntry();
                Stream toPlay;
                int streamIndex = Util.getIndexOfStream(current.getChannel().getStreams(), current);
                if (streamIndex > 0) {
                    toPlay = current.getChannel().getStreams().get(streamIndex - 1);
                } else {
                    int channelIndex = Util.getIndexOfChannel(channels, current.getChannel());
                    if (channelIndex > 0) {
                        Channel c = channels.get(channelIndex - 1);
                        toPlay = c.getStreams().get(c.getStreams().size() - 1); // the last stream in the previous channel
                    } else {
                        Channel c = channels.get(channels.size() - 1);
                        toPlay = c.getStreams().get(c.getStreams().size() - 1); // the last stream of the last channel
                    }
                }
                PlayerManager.getInstance().triggerPlay(toPlay);

                // region analytics
                AnalyticsManager.getInstance().trackPlayerAction(
                        StationManager.getInstance().getStationForChannel(toPlay.getChannel().getId()),
                        AnalyticsManager.PlayerAction.PREVIOUS);
                // endregion

            } else {
                playBtn.callOnClick();
            }
        });
        // The mini player button shares the play button's handler.
        miniButtonPlay.setOnClickListener(v -> playBtn.callOnClick());

        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Positions while dragging are ignored; the seek happens only on release.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //do nothing
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //do nothing
            }

            // Seeks once, when the user lets go. On a live seekable stream a release at or below
            // LIVE_SEEKING_LOWER_LIMIT seeks to the limit instead: a release at 3 seeks to 10, one
            // at 40 seeks to 40. VOD and other streams seek to the raw position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // region analytics
                AnalyticsManager.getInstance().trackPlayerAction(retrieveCurrentStation(), AnalyticsManager.PlayerAction.SEEK,
                        AnalyticsManager.PlayerScreen.player, (long) seekBar.getProgress());
                // endregion

                //seek thumb progress bar only on release(up)
                if (Util.isLiveAndSeekable(entry) && seekBar.getProgress() <= LIVE_SEEKING_LOWER_LIMIT) {
                    //Make sure that we don't seek below the lower limit
                    PlayerManager.getInstance().seek(LIVE_SEEKING_LOWER_LIMIT);
                } else {
                    PlayerManager.getInstance().seek(seekBar.getProgress());
                }
            }
        });

        // consume touches when there is no stream or it can't be seeked
        videoProgress.setOnTouchListener((v, motionEvent) ->
                entry == null || Util.isLiveAndNotSeekable(entry));


        // When the app goes to the background while a YOUTUBE stream is shown, the thumbnail is
        // made visible through a post on the thumbnail; errors from the observable are printed.
        appStateSubscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(isVisible -> {
            if (!isVisible) {
                if (entry != null && entry.getType() == Stream.TypeEnum.YOUTUBE) {
                    if (null != videoThumbnail) {
                        Log.d(TAG, "show videoThumbnail");
                        videoThumbnail.post(() -> {
                            // TODO: should not be needed, but it is sometimes, find solution
                            videoThumbnail.setVisibility(View.VISIBLE);
                        });
                    }
                }
            }
        }, Throwable::printStackTrace);
    }

    /**
     * True when the reported progress is within LIVE_SEEKING_THRESHOLD of the bar's position in
     * either direction: with the bar at 600, reports of 592 and 608 both count.
     */
    private boolean isLiveSeekingProgressInsideThreshold(ProgressEvent progressEvent) {
        return Math.abs(videoProgress.getProgress() - progressEvent.getProgress()) <= LIVE_SEEKING_THRESHOLD;
    }

    /**
     * Switches the UI to a new stream. It sets entry, which the progress, track data, touch and
     * dialog handlers compare against or use, so their events match only after this runs.
     */
    private void showStream(Stream str) {
        Log.d(TAG, "showStream " + str.getName());
        // temporary logo, not song meta-dependent - should only have station logo
        if (str.getImage() != null) {
            // The thumbnail falls back from the stream image to the channel image, then to the
            // color util's default logo when it is non-empty, then to the app launcher icon.
            GlideManager.getGlide(playerView.getContext(), str.getImage()).into(videoThumbnail);
        } else if (str.getChannel().getImage() != null) {
            GlideManager.getGlide(playerView.getContext(), str.getChannel().getImage()).into(videoThumbnail);
        } else if (playerView.getColorUtil() != null && !StringUtil.isStringEmpty(playerView.getColorUtil().getDefaultLogo())) {
            GlideManager.getGlide(playerView.getContext(), playerView.getColorUtil().getDefaultLogo()).into(videoThumbnail);
        } else {
            GlideManager.getGlide(playerView.getContext(), R.mipmap.ic_launcher).into(videoThumbnail);
        }

        this.entry = str;

        // CTL streams get the CTL layout in place of the regular controls.
        if (str.getType() == Stream.TypeEnum.CTL) {
            showCtlPlayer();
        } else {
            showStreamPlayer();
        }

        // PlayerView receives the stream, and the channel line is then rebuilt against the new
        // entry.
        playerView.showStream(str);

        setChannelNameLogic();

        // A live seekable stream resets max to 0 so the first progress event sets the live point;
        // a live stream that can't be seeked shows a fixed 0 and a disabled bar. Both show LIVE
        // where VOD shows the remaining time.
        if (entry.getLive()) {
            if (entry.getIsSeekable()) {
                videoProgress.setMax(0);
                videoProgress.setEnabled(true);
                elapsedTime.setText("");
            } else {
                videoProgress.setProgress(0);
                videoProgress.setEnabled(false);
                elapsedTime.setText(TimeUtil.formatTime(0L));
            }

            remainingTime.setText(StringsManager.getInstance().getString(R.string.an_live).toUpperCase());
            elapsedTime.setVisibility(View.VISIBLE);

            // update stream name if program is playing
            ProgramSchedule currentProgram = StationScheduleManager.getInstance().getCurrentProgramSchedule();
            // A live stream shows the current program's details as its name when the schedule has
            // a current program, and otherwise the stream name.
            if (currentProgram != null) {
                String programDetails = StationScheduleManager.getInstance().getProgramScheduleDetails(currentProgram);
                streamName.setText(programDetails);
                bottomStreamName.setText(programDetails);
            } else {
                streamName.setText(str.getName());
                bottomStreamName.setText(str.getName());
            }
        } else {
            streamName.setText(str.getName());
            bottomStreamName.setText(str.getName());
            // For VOD, the stream duration becomes the bar max and the remaining-time label, so
            // getDuration must be non-null here.
            videoProgress.setMax(entry.getDuration().intValue());
            videoProgress.setEnabled(true);
            videoProgress.setProgress(0);
            remainingTime.setText(TimeUtil.formatTime(entry.getDuration().longValue()));
            elapsedTime.setText(TimeUtil.formatTime(0L));
            elapsedTime.setVisibility(View.VISIBLE);
        }

        // Next and previous are dimmed and disabled for live streams and for streams without an
        // id.
        if (str.getId() == null || str.getLive()) {
            nextBtn.setAlpha(0.5f);
            prevBtn.setAlpha(0.5f);
            nextBtn.setEnabled(false);
            prevBtn.setEnabled(false);
        } else {
            nextBtn.setAlpha(1.0f);
            prevBtn.setAlpha(1.0f);
            nextBtn.setEnabled(true);
            prevBtn.setEnabled(true);
        }

        // The recording button shows only when recording is enabled and the stream is live MP3 or
        // AAC.
        if (enableAudioRecording && str.getLive()
                && (str.getType() == Stream.TypeEnum.MP3 || str.getType() == Stream.TypeEnum.AAC)) {
            recordingButton.setVisibility(View.VISIBLE);
        } else {
            recordingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a live schedule event: the program name replaces both stream names, and the show
     * title goes to the channel lines.
     */
    private void updateEntry(LiveScheduleEvent event){
        streamName.setText(event.getProgramScheduleName());
        bottomStreamName.setText(event.getProgramScheduleName());
        updateChannelNameForProgram(event.getProgramSchedule());
    }

    /**
     * Chooses the channel line. Non-empty track data for the shown entry wins and can trigger an
     * artwork lookup. Otherwise a live entry shows the current program's title, and a VOD entry
     * shows its channel name only when the channel holds more than one stream. With no entry,
     * nothing changes.
     */
    private void setChannelNameLogic() {
        Log.d(TAG, "setChannelNameLogic");
        // show more if is available from trackData or show the channel or program name

        if (trackDataEvent != null && entry != null && trackDataEvent.getStream() != null
                && trackDataEvent.getStream().getId().equals(entry.getId())
                && !StringUtil.isStringEmpty(trackDataEvent.getTrackData().toString())) {

            channelName.setVisibility(View.VISIBLE);
            channelName.setText(trackDataEvent.getTrackData().toString());
            bottomChannelName.setVisibility(View.VISIBLE);
            bottomChannelName.setText(trackDataEvent.getTrackData().toString());

            // PlayerView receives the stream from the track data event, not entry, and artwork is
            // looked up only when that stream's getShowArtWork is set.
            Stream entryWithMetadata = trackDataEvent.getStream();

            playerView.showStream(entryWithMetadata);

            if(entryWithMetadata.getShowArtWork()) {
                loadLogoFromTrackData();
            }

        } else if (entry != null) {
            // update stream name if program is playing
            if (entry.getLive()) {
                updateChannelNameForProgram(StationScheduleManager.getInstance().getCurrentProgramSchedule());
            } else {
                // if the channel has more then 1 stream
                if (entry.getChannel().getStreams().size() > 1) {
                    channelName.setVisibility(View.VISIBLE);
                    channelName.setText(entry.getChannel().getName());
                    bottomChannelName.setVisibility(View.VISIBLE);
                    bottomChannelName.setText(entry.getChannel().getName());
                } else {
                    // there is just one stream, no need to show additional channel submenu
                    channelName.setVisibility(View.GONE);
                    bottomChannelName.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the program's show title on both channel lines, or hides both lines when there is no
     * program.
     */
    private void updateChannelNameForProgram(final ProgramSchedule currentProgram) {
        if (currentProgram != null) {
            String publicName = currentProgram.getShowTitle();
            channelName.setVisibility(View.VISIBLE);
            bottomChannelName.setVisibility(View.VISIBLE);
            channelName.setText(publicName);
            bottomChannelName.setText(publicName);
        } else {
            channelName.setVisibility(View.GONE);
            bottomChannelName.setVisibility(View.GONE);
        }
    }



    /**
     * Unsubscribes the eight stored subscriptions and clears the seek bar, play, previous, next
     * and mini button listeners. Fields are nulled after unsubscribing, so a second call does
     * nothing. The share, sleep timer, alarm, CTL, touch and layout listeners stay attached.
     */
    public void clean() {

        if (channelsSubscription != null) {
            channelsSubscription.unsubscribe();
            channelsSubscription = null;
        }

        if (trackDataSubscription != null) {
            trackDataSubscription.unsubscribe();
            trackDataSubscription = null;
        }

        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }

        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
            progressSubscription = null;
        }

        if (sleepTimerDataSubscription != null) {
            sleepTimerDataSubscription.unsubscribe();
            sleepTimerDataSubscription = null;
        }

        if (alarmDataSubscription != null) {
            alarmDataSubscription.unsubscribe();
            alarmDataSubscription = null;
        }

        if (appStateSubscription != null) {
            appStateSubscription.unsubscribe();
            appStateSubscription = null;
        }

        if (videoProgress != null) {
            videoProgress.setOnSeekBarChangeListener(null);
        }
        if (playBtn != null) {
            playBtn.setOnClickListener(null);
        }
        if (prevBtn != null) {
            prevBtn.setOnClickListener(null);
        }
        if (nextBtn != null) {
            nextBtn.setOnClickListener(null);
        }
        if (miniButtonPlay != null) {
            miniButtonPlay.setOnClickListener(null);
        }

        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
    }


    /**
     * Called only from setChannelNameLogic after it has checked trackDataEvent. The id and title
     * are kept in finals, so the log lines name the title that was looked up even if
     * trackDataEvent changes meanwhile.
     */
    private void loadLogoFromTrackData() {

        final String currentStreamId = trackDataEvent.getStream().getId();
        final String trackTitle = trackDataEvent.getTrackData().toString();

        ArtWorkManager.getInstance().getArtWorkInfo(trackTitle)
                .subscribe(new Action1<ArtWorkInfo>() {
                    @Override
                    public void call(ArtWorkInfo artWorkInfo) {

                        // A non-empty artwork URL is handed to the color util's loadLogo on the
                        // view's thread; an empty result is only logged as a warning.
                        if (artWorkInfo != null && !StringUtil.isStringEmpty(artWorkInfo.getImageUrl())) {
                            if (playerView.getColorUtil() != null) {
                                final String artworkUrl = artWorkInfo.getImageUrl();
                                view.post(() ->
                                    playerView.getColorUtil().loadLogo(artworkUrl)
                                );
                            }
                        } else {
                            Log.w(TAG, "No artworkInfo found for stream:" + currentStreamId + " with metadata:" + trackTitle);
                        }
                    }
                }, throwable -> Log.e(TAG, "Failed to retrieve any artwork for stream: "
                        + currentStreamId + " with corresponding  metadata: " + trackTitle, throwable));

    }

    // region dialogs
    private void showAlarmDialog(PlayerView v) {
        // Before the dialog opens, a disabled alarm's date is reset to the current time, so the
        // dialog starts from now. The dialog edits the state object PlayerManager returns.
        AnalyticsManager.getInstance().trackAlarmView(retrieveCurrentStation());

        AlarmDialog alarmDialog = new AlarmDialog();

        AlarmState oldState = PlayerManager.getInstance().getAlarmState();
        if (oldState != null && !oldState.isEnabled()) {
            oldState.setAlarmDate(Calendar.getInstance());
        }
        alarmDialog.setAlarmState(PlayerManager.getInstance().getAlarmState());

        alarmDialog.setListener(new AlarmDialog.AlarmDialogListener() {
            @Override
            public void onSave(AlarmState alarmState) {

                // On save the icon follows the enabled flag, the alarm is tied to the shown entry
                // (null when none is shown), and the state goes to PlayerManager.handleAlarm.
                if (alarmState.isEnabled()) {
                    alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
                } else {
                    alarmIcon.setImageResource(R.drawable.an_alarm_icon);
                }

                // set stream for alarm
                alarmState.setStreamToPlay(entry);

                // region analytics
                AnalyticsManager.getInstance().trackAlarmSaved(retrieveCurrentStation(), alarmState.isEnabled() ? "ON" : "OFF");
                // endregion

                PlayerManager.getInstance().handleAlarm(playerView.getContext(), alarmState);
            }

            @Override
            public void onCancel() {

            }
        });

        alarmDialog.show(v.getFragmentManager(), "dialog");
    }

    /**
     * setStopTimer(false) is called only when the inactive icon is on screen. Choosing a time
     * switches to the active label with the chosen value and starts PlayerManager's timer;
     * stopping restores the inactive icon and cancels the timer.
     */
    private void showSleepTimerDialog(PlayerView v) {
        SleepTimerDialog sleepDialog = new SleepTimerDialog();
        if (sleepTimerInactive.isShown()) {
            sleepDialog.setStopTimer(false);
        }

        sleepDialog.setListener(new SleepTimerDialog.SleepTimerListener() {
            @Override
            public void onSleepTimeSelected(Long time) {
                sleepTimerInactive.setVisibility(View.GONE);
                sleepTimerActive.setVisibility(View.VISIBLE);
                TextView mTextField = (TextView) sleepTimerActive.findViewById(R.id.sleep_timer_active_min);
                mTextField.setText(String.valueOf(time));
                PlayerManager.getInstance().startSleepTimer(time);

                // Analytics is recorded only when a shown entry with a channel exists.
                if (entry != null && entry.getChannel() != null) {

                    // region analytics
                    AnalyticsManager.getInstance().trackSleepTimerAction(retrieveCurrentStation(), String.valueOf(time));
                    // endregion

                }
            }

            @Override
            public void onStopTimer() {
                sleepTimerInactive.setVisibility(View.VISIBLE);
                sleepTimerActive.setVisibility(View.GONE);
                PlayerManager.getInstance().cancelSleepTimer();
            }
        });

        sleepDialog.show(v.getFragmentManager(), "dialog");
    }
    // endregion

    private void handleAutoPlay(EntryEvent eve) {
        // Autoplay on END follows the channel's getAutoPlayNext flag. Unlike the next button it
        // stays within the channel, so after the last stream nothing plays and nothing wraps. It
        // calls PlayerManager.play rather than triggerPlay.
        if (eve.getEntry() != null && eve.getEntry().getChannel() != null
                && eve.getEntry().getChannel().getAutoPlayNext()) {
            // use the same logic behind the next button
            int streamIndex = Util.getIndexOfStream(eve.getEntry().getChannel().getStreams(), eve.getEntry());
            if (streamIndex < eve.getEntry().getChannel().getStreams().size() - 1) {
                Stream nextStream = eve.getEntry().getChannel().getStreams().get(streamIndex + 1);
                // launch stream and start player for it
                PlayerManager.getInstance().play(nextStream);
            }
        }
    }

    /**
     * Station that owns the shown entry's channel, used for analytics; null when no entry or
     * channel is known.
     */
    private Station retrieveCurrentStation() {
        if (entry == null || entry.getChannel() == null) {
            return null;
        }
        return StationManager.getInstance().getStationForChannel(entry.getChannel().getId());
    }

    /**
     * The CTL layout shows its own views and hides the normal controls, home label and social
     * container with INVISIBLE, so they keep their space.
     */
    private void showCtlPlayer() {
        ctlBackground.setVisibility(View.VISIBLE);
        ctlHeader.setVisibility(View.VISIBLE);
        ctlControls.setVisibility(View.VISIBLE);
        playerControls.setVisibility(View.INVISIBLE);

        homeLabel.setVisibility(View.INVISIBLE);
        socialContainer.setVisibility(View.INVISIBLE);

        // The title is the channel name when the channel has several streams, and otherwise the
        // stream name.
        if (entry.getChannel().getStreams().size() > 1) {
            ctlStreamName.setText(entry.getChannel().getName());
        } else {
            ctlStreamName.setText(entry.getName());
        }
        // The button posts the stream URL to OpenCTLBus, or, when the URL is null, the station's
        // CTL phone from CTLManager; entry is read at click time, not when the listener is set.
        ctlButton.setOnClickListener(view ->
                OpenCTLBus.getInstance().post(entry.getUrl() != null
                        ? entry.getUrl()
                        : CTLManager.getInstance().getPhone(playerView.getStationId())));
    }

    /**
     * Reverses showCtlPlayer. The social container and home label come back only while the player
     * is opened, and the home label also needs showHomeLabel; otherwise they keep the visibility
     * they had.
     */
    private void showStreamPlayer() {
        ctlBackground.setVisibility(View.GONE);
        ctlHeader.setVisibility(View.GONE);
        ctlControls.setVisibility(View.GONE);
        playerControls.setVisibility(View.VISIBLE);

        if (playerView.isOpened()) {
            socialContainer.setVisibility(View.VISIBLE);

            if (showHomeLabel) {
                homeLabel.setVisibility(View.VISIBLE);
            }
        }
    }
}
