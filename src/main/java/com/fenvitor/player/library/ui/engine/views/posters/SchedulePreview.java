/*
 * Shows a station's currently airing program as a poster card with a title, description, time slot
 * and play button, and plays, pauses or dials the live stream when tapped. onViewCreated calls
 * setupViews, which binds the layout and sizes the poster from the screen width. It then opens two
 * subscriptions: live schedule events drive updateScheduleTable, and player entry events drive the
 * play button state. Both subscriptions are kept in fields so clean can cancel them. The live
 * stream is looked up once when the component is built, and the click handler and the player-event
 * filter both use it.
 */
package com.fenvitor.player.library.ui.engine.views.posters;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.SimpleDateFormat;

import rx.Subscription;

public class SchedulePreview extends UIComponent implements PagerView.ExtraBottomView {
    public static final String TYPENAME = "schedule_preview";
    private ImageView poster;
    private TextView onAirTitle;
    private TextView onAirInterval;
    private TextView onAirDescription;
    private PlayButtonStream playIcon;
    private Subscription liveScheduleSubscription = null;
    private Subscription playerSubscription;

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public boolean needExtraBottom() {
        return false;
    }

    /**
     * Formats start and end times as 24-hour hours and minutes, for example 14:05. One instance
     * serves every schedule update.
     */
    private SimpleDateFormat hourMinuteDateFormat = new SimpleDateFormat("HH:mm");

    /**
     * Field initializers run after the superclass constructor returns, so getStationId() is read
     * from the already built component. A null result makes the card's tap do nothing and the
     * player-event filter match nothing.
     */
    private Stream liveStream = ChannelsManager.getInstance().getLiveStream(getStationId());

    public SchedulePreview(AppCompatActivity activityContext, UIComponent parentComponent, FragmentManager fragmentManager, UIObject uiObject, UIObject uiAttributes) {
        super(activityContext, parentComponent, fragmentManager, uiObject, uiAttributes);
    }

    protected View generateView() {
        return getLayoutInflater().inflate(R.layout.an_schedule_preview, null);
    }

    protected void onViewCreated() {
        super.onViewCreated();
        setupViews(StationManager.getInstance().getStation(getStationId()));
    }

    @Override
    public void clean() {
        super.clean();
        // Cancels the live-schedule updates so updateScheduleTable no longer writes to this
        // component's views after it is cleaned.
        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
        }
    }

    private void setupViews(Station station) {
        // Null when no target with a typename is configured; the schedule title then gets no click
        // handler.
        View.OnClickListener targetOnClickListener = createTargetOnCLickListener();

        poster = (ImageView) view.findViewById(R.id.poster);

        // computerPosterHeight returns pixels, for example 607 for the default size on a
        // 1080-pixel-wide screen.
        Util.setLayoutParamsHeightPixel(poster, computerPosterHeight());
        updatePosterWithDefaultImage();

        onAirTitle = (TextView) view.findViewById(R.id.on_air_title);
        // The title and the description share the text_color attribute and fall back to the poster
        // text color resource.
        int textColor = getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color));
        onAirDescription = (TextView) view.findViewById(R.id.on_air_description);
        onAirTitle.setTextColor(textColor);
        onAirDescription.setTextColor(textColor);

        TextView live = (TextView) view.findViewById(R.id.live);
        live.setText(StringsManager.getInstance().getString(R.string.an_live));

        onAirInterval = (TextView) view.findViewById(R.id.on_air_interval);
        playIcon = (PlayButtonStream) view.findViewById(R.id.on_air_play_icon);

        // The icon also takes text_color but falls back to a different resource than the labels.
        // setBgColor gets a fully transparent ARGB value, while the view background takes
        // cta_color.
        playIcon.setColor(getColorUIAttribute("text_color", getColor(R.color.an_accent_text)));
        playIcon.setBgColor(0x00000000);
        playIcon.setBackgroundColor(getColorUIAttribute("cta_color", getColor(R.color.an_poster_text_color)));

        TextView scheduleTitle = (TextView) view.findViewById(R.id.schedule_title);
        scheduleTitle.setOnClickListener(targetOnClickListener);
        scheduleTitle.setText(StringsManager.getInstance().getString(R.string.an_schedule));

        // Both subscriptions come after all the views are found, because their callbacks write to
        // poster, onAirTitle, onAirInterval, onAirDescription and playIcon.
        detectLiveStream(view);
        subscribeToPlayer();
    }

    /**
     * Builds the handler that opens the configured target view. The title parameter is added to
     * the target as soon as the handler is built, even if it is never clicked.
     */
    private View.OnClickListener createTargetOnCLickListener() {
        UIObject target = getUIAttributeUIObjectValue("target", null);
        if (target == null || target.getAttribute("typename") == null) {
            return null;
        } else {
            target.getPrivateParams().addAttribute(new UIAttribute("title", StringsManager.getInstance().getString(R.string.an_schedule)));

            return v -> openView(target);
        }
    }

    /**
     * Starts live-schedule updates and makes a tap anywhere on the card act on the live stream.
     * The subscription is kept so clean can cancel it.
     */
    private void detectLiveStream(View view) {
        liveScheduleSubscription = StationScheduleManager.getInstance()
                .subscribeToLiveSchedule(liveScheduleEvent -> updateScheduleTable(liveScheduleEvent));
        view.setOnClickListener(streamOnClickListener(liveStream));
    }

    /**
     * Falls back to the station's own poster when there is no current program or it has no image
     * URL; otherwise the program image is cross-faded in.
     */
    private void updatePosterForProgramSchedule(ProgramSchedule programSchedule) {
        if (programSchedule == null || programSchedule.getImageURL() == null) {
            updatePosterWithDefaultImage();
        } else {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(programSchedule.getImageURL()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(poster);
        }
    }

    private void updatePosterWithDefaultImage() {
        GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(poster);
    }

    /**
     * Events without an entry or an entry id are dropped before the stream match, because
     * matchingEventForEntry calls getId().equals without checking the id.
     */
    private void subscribeToPlayer() {
        // subscribe to player events
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(entryEvent ->
        {
            if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null) {
                // skip events that are not from this stream
                if (!matchingEventForEntry(entryEvent, liveStream)) return;

                //set the play state
                setPlayStateForEntry(entryEvent.getState());
            }
        });
    }

    /**
     * True only when the event, its entry and the stream all exist and their ids are equal. A null
     * stream never matches, so the button then keeps its initial state.
     */
    private boolean matchingEventForEntry(final EntryEvent event, final Stream s) {
        return event != null && event.getEntry() != null && s != null && event.getEntry().getId().equals(s.getId());
    }

    /**
     * The state change is posted to the icon's message queue so it runs on the UI thread,
     * whichever thread delivered the event. PREPARING shows loading, STARTED shows playing, and
     * every other state shows paused.
     */
    private void setPlayStateForEntry(EntryEvent.State playerState) {
        playIcon.post(() ->
        {
            switch (playerState) {
                case PREPARING:
                    playIcon.setState(PlayButtonStream.State.LOADING);
                    break;
                case STARTED:
                    playIcon.setState(PlayButtonStream.State.PLAYING);
                    break;
                default:
                    playIcon.setState(PlayButtonStream.State.PAUSED);
            }
        });
    }

    /**
     * On tap, a CTL stream places a call instead of playing; otherwise the player's last event
     * decides between pause and play.
     */
    private View.OnClickListener streamOnClickListener(final Stream stream) {
        return view ->
        {
            // ignore broken streams
            if (stream == null) return;

            // get last event
            final EntryEvent event = PlayerManager.getInstance().getLastEvent();

            // is it a ctl stream ?
            if (stream.getType() == Stream.TypeEnum.CTL) {
                // The stream URL holds the number to dial; without one, the station's number from
                // CTLManager is used.
                String phoneNumber = stream.getUrl() != null ? stream.getUrl() : CTLManager.getInstance().getPhone(getStationId());
                CTLManager.getInstance().call(getContext(), getFragmentManager(), getStation(), phoneNumber,
                        StringsManager.getInstance().getString(R.string.an_ctl_description) + " " +
                                StringsManager.getInstance().getString(R.string.an_ctl_listen_warning), stream);
                return;
            }

            // play / pause on tap (for same stream)
            if (event != null && event.getEntry() != null && event.getEntry().getId().equals(stream.getId()) && event.getState() == EntryEvent.State.STARTED) {
                // Pauses only when the last event is this stream in STARTED. A tap while it is
                // PREPARING or paused, or while another entry is current, calls triggerPlay.
                PlayerManager.getInstance().pause(stream);
            } else {
                PlayerManager.getInstance().triggerPlay(stream);
            }
        };
    }

    /**
     * Runs for each live-schedule event and refreshes the poster first. With no program, the title
     * falls back to the stream or station name and the description and interval are hidden.
     * Otherwise it shows the program title, an optional description and the time slot.
     */
    private void updateScheduleTable(LiveScheduleEvent liveScheduleEvent) {
        ProgramSchedule entry = liveScheduleEvent.getProgramSchedule();

        updatePosterForProgramSchedule(entry);

        // no entry available
        if (entry == null) {

            String stationName = getStation().getName();
            String namePreShow = liveStream != null ? liveStream.getName() : null;
            // use the live stream name unless it's empty or "Live", otherwise the station name
            onAirTitle.setText((TextUtils.isEmpty(namePreShow) || namePreShow.equalsIgnoreCase("live")) ? stationName : namePreShow);
            onAirDescription.setVisibility(View.GONE);
            onAirInterval.setVisibility(View.GONE);
        } else {
            // display entry info

            // title
            onAirTitle.setText(entry.getShowTitle());

            // description (if available)
            String description = liveScheduleEvent.getProgramScheduleName();
            if (TextUtils.isEmpty(description)) {
                onAirDescription.setVisibility(View.GONE);
            } else {
                onAirDescription.setVisibility(View.VISIBLE);
                onAirDescription.setText(description);
            }

            // time interval
            onAirInterval.setVisibility(View.VISIBLE);
            // Example: a program from 14:00 to 15:30 shows as "14:00 - 15:30".
            onAirInterval.setText(String.format("%s - %s", hourMinuteDateFormat.format(entry.getStartTime()), hourMinuteDateFormat.format(entry.getEndTime())));
        }
    }

    /**
     * Returns a pixel height on a 16-wide ratio of the screen width: big, and any unknown value,
     * is 9:16, medium is 6:16 and small is 1:16. On a 1080-pixel screen, big gives 9*1080/16 =
     * 607, medium 405 and small 67. Multiplying before dividing leaves integer truncation to the
     * last step.
     */
    private int computerPosterHeight() {
        int height;
        int width;
        String size = getUIAttributeStringValue("size", "big");

        switch (size) {
            case "medium":
                height = 6;
                break;
            case "small":
                height = 1;
                break;
            case "big":
            default:
                height = 9;
                break;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Uses the full default display width, not this view's width, so the result is the same
        // wherever the card is placed.
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        width = displaymetrics.widthPixels;

        return height * width / 16;
    }
}
