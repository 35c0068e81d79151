/*
 * Builds a station poster card: a header image sized from the screen width, an optional logo and
 * name, an optional "on air now" block that follows the live schedule and player state, and a
 * call-to-listen control in one of three styles. generateView inflates the layout and sizes its
 * views from UI attributes. onViewCreated then passes the station to setupViews, which wires click
 * listeners and subscribes to the live schedule, the player's entry events and the station's CTL
 * phone. Those subscriptions change views from their callbacks, and clean unsubscribes them and
 * detaches the CTL control listeners. The on-air views are looked up only when show_on_air_now is
 * set, so the schedule and play-state paths run only in that mode.
 */
package com.fenvitor.player.library.ui.engine.views.posters;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.text.SimpleDateFormat;

import rx.Subscription;
import rx.functions.Action1;

public class PosterView extends UIComponent implements PagerView.ExtraBottomView {

    /**
     * Accepted values of the ctl_type attribute. Any other string matches no case in
     * updateCTLButtonVisibility, so no control is shown for it.
     */
    private static final String   CTL_TYPE_NONE       = "none";
    private static final String   CTL_TYPE_ICON       = "icon";
    private static final String   CTL_TYPE_BUTTON     = "button";
    private static final String   CTL_TYPE_BUTTON_BIG = "button_big";
    /**
     * Assigned only in on-air mode by subscribeToPlayer; clean unsubscribes it when present.
     */
    private Subscription          playerSubscription;
    private PlayButtonStream      playIcon;
    public static final String    TYPENAME         = "poster";
    private View                  center;
    private ImageView             poster;
    private View                  gradientOverlay;
    private ImageView             logo;
    private View                  logoHolder;
    private TextView              name;
    private TextView              button;
    private View                  onAirNowLayout;
    private TextView              onAirTitle;
    private TextView              onAirLiveNow;
    private TextView              onAirInterval;
    /**
     * Read in generateView, so generateView must run before setupViews uses it to choose between
     * on-air mode and plain poster mode.
     */
    private boolean               showOnAirData;
    private Subscription          liveScheduleSubscription = null;
    /**
     * Assigned only in detectLiveStream, so it stays null outside on-air mode, and updatePoster
     * then falls straight to the station poster.
     */
    private Stream                liveStream;
    private Subscription          ctlSubscription          = null;
    private ConstraintLayout      buttonBig;
    private TextView              buttonBigTitle;
    private ImageView             icon;
    /**
     * Formats programme start and end times as 24-hour hour:minute for the on-air interval text.
     */
    private SimpleDateFormat      hourMinuteDateFormat          = new SimpleDateFormat("HH:mm");

    private String ctlType;

    public PosterView(AppCompatActivity context, @Nullable UIComponent parent, FragmentManager fragmentManager, UIObject object, @Nullable UIObject pageUiObject) {
        super(context, parent, fragmentManager, object, pageUiObject);
        // With no ctl_type attribute the big button style is used.
        ctlType = getUIAttributeStringValue("ctl_type", CTL_TYPE_BUTTON_BIG);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_poster_view, null);

        // UI attributes override the dimension resources, so the button size can be set per
        // component.
        int buttonHeight = getUIAttributePixelValue("button_height",
                                                    getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height));
        int buttonWidth = getUIAttributePixelValue("button_width",
                                                   getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));
        gradientOverlay = view.findViewById(R.id.gradientOverlay);
        // The same computed height is applied to both the poster image and the center view, so the
        // overlay area matches the image.
        int posterHeight = computerPosterHeight();
        center = view.findViewById(R.id.center);

        poster = view.findViewById(R.id.poster);
        // poster_opacity is a percentage turned into an alpha of 0 to 255; the default 40 gives 40
        // * 255 / 100 = 102 after integer division.
        poster.setImageAlpha(getUIAttributeIntValue("poster_opacity", 40) * 255 / 100);
        Util.setLayoutParamsHeightPixel(view.findViewById(R.id.bottom), buttonHeight);
        Util.setLayoutParamsHeightPixel(poster, posterHeight);
        Util.setLayoutParamsHeightPixel(center, posterHeight);
        String size = getUIAttributeStringValue("size", "big");

        logo = view.findViewById(R.id.logo);
        logoHolder = view.findViewById(R.id.logo_holder);
        // The logo holder is a square whose side is half the poster height, e.g. 303 px for a 607
        // px poster.
        Util.setLayoutParamsHeightPixel(logoHolder, posterHeight / 2);
        Util.setLayoutParamsWidthPixel(logoHolder, posterHeight / 2);

        name = view.findViewById(R.id.name);
        name.setTextColor(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));
        button = view.findViewById(R.id.button);
        // All three CTL controls start hidden; updateCTLButtonVisibility reveals the one chosen by
        // ctlType once a non-empty phone value arrives.
        button.setVisibility(View.GONE);
        button.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
        button.setMinWidth(buttonWidth);
        button.setMinimumWidth(buttonWidth);
        button.getLayoutParams().height = buttonHeight;
        Util.setPosterButtonColors(button, getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                                   getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));

        buttonBig = view.findViewById(R.id.button_big);
        buttonBigTitle = view.findViewById(R.id.big_ctl_title);
        buttonBigTitle.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));

        buttonBig.setMinimumWidth(buttonWidth);
        buttonBig.setMinWidth(buttonWidth);
        buttonBig.setVisibility(View.GONE);

        Util.setPosterButtonColors(buttonBig, getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                                   getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));


        // In the small size the big button is lifted by half the button height; the cast requires
        // the big button to sit inside a RelativeLayout in the inflated layout.
        if ("small".equalsIgnoreCase(size)) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) buttonBig.getLayoutParams();
            relativeParams.bottomMargin = buttonHeight / 2;
            buttonBig.setLayoutParams(relativeParams);
        }

        icon = view.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);

        Util.setPosterButtonColors(icon, getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                                   getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));

        onAirNowLayout = view.findViewById(R.id.on_air_now);
        // Only stored here; setupViews acts on it after onViewCreated.
        showOnAirData = getUIAttributeBooleanValue("show_on_air_now", false);
        return view;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // setupViews reads the station's images, name and id directly, so the station must be
        // known to StationManager by the time the view is created.
        setupViews(StationManager.getInstance().getStation(getStationId()));
    }

    @Override
    public boolean needExtraBottom() {
        // An extra bottom area is requested only for non-small posters that have a CTL phone and
        // whose ctl_type is not none.
        return !getUIAttributeStringValue("size", "big").equalsIgnoreCase("small") && hasCTLButton();
    }

    @Override
    public void clean() {
        super.clean();

        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }

        // The CTL subscription is dropped before the button fields are nulled below, so its
        // callback stops being delivered before those fields become null.
        if (ctlSubscription != null) {
            ctlSubscription.unsubscribe();
            ctlSubscription = null;
        }

        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
        }

        if (icon != null) {
            icon.setOnClickListener(null);
            icon = null;
        }

        if (button != null) {
            button.setOnClickListener(null);
            button = null;
        }

        if (buttonBig != null) {
            buttonBig.setOnClickListener(null);
            buttonBig = null;
        }
    }

    private void setupViews(Station station) {
        // May be null when no usable target is configured; passing it to setOnClickListener then
        // leaves the view without a click action.
        View.OnClickListener clickListener = createTargetOnCLickListener();
        // In on-air mode the whole view toggles the live stream and the schedule icon opens the
        // target; otherwise the whole view opens the target.
        if (showOnAirData) {
            onAirNowLayout.setVisibility(View.VISIBLE);
            onAirTitle = view.findViewById(R.id.on_air_title);
            onAirLiveNow = view.findViewById(R.id.on_air_live_now);
            onAirLiveNow.setText(StringsManager.getInstance().getString(R.string.an_live_now));
            onAirInterval = view.findViewById(R.id.on_air_interval);
            playIcon = view.findViewById(R.id.on_air_play_icon);
            playIcon.setColor(getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            playIcon.setBgColor(getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)));
            boolean hideScheduleButton = getUIAttributeBooleanValue("hide_schedule_button", false);
            ImageView scheduleButtonIcon = view.findViewById(R.id.on_air_schedule);
            if (hideScheduleButton) {
                scheduleButtonIcon.setVisibility(View.GONE);
            } else {
                scheduleButtonIcon.setOnClickListener(clickListener);
            }
            // Replaces any click listener on the root view with the stream toggle; the schedule
            // icon keeps the target listener set above.
            detectLiveStream(view);
            subscribeToPlayer();
            gradientOverlay.setVisibility(View.VISIBLE);
        } else {
            // liveStream is still null here, so this loads the station poster if one exists.
            updatePoster();
            gradientOverlay.setVisibility(View.GONE);
            view.setOnClickListener(clickListener);
        }

        // The logo falls back to the station poster image; it is shown only when show_logo is true
        // and one of the two URLs exists.
        String logoUrl = null;
        if (station.getImages() != null) {
            logoUrl = station.getImages().getLogo();
            if (logoUrl == null) {
                logoUrl = station.getImages().getPoster();
            }
        }

        if (logoUrl != null && getUIAttributeBooleanValue("show_logo", false)) {
            logoHolder.setVisibility(View.VISIBLE);
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(logoUrl)).into(logo);
        } else {
            logoHolder.setVisibility(View.GONE);
        }
        updateCTLButtonVisibility(station);
        if (getUIAttributeBooleanValue("show_name", false)) {
            name.setText(station.getName());
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }
    }

    @Nullable
    private View.OnClickListener createTargetOnCLickListener() {
        // The target must be a UI object with a typename attribute; otherwise no listener is
        // created.
        UIObject targetObject = getUIAttributeUIObjectValue("target", null);
        if (targetObject == null || targetObject.getAttribute("typename") == null) {
            return null;
        }
        // Adds a schedule title to the target's private params before it is opened.
        targetObject.getPrivateParams().addAttribute(new UIAttribute("title", StringsManager.getInstance().getString(R.string.an_schedule)));
        return clickedView -> openView(targetObject);
    }

    private void detectLiveStream(View view) {
        // The live stream may be null; streamOnClickListener then returns a listener that ignores
        // clicks.
        liveStream = ChannelsManager.getInstance().getLiveStream(getStationId());
        // Each live schedule event refreshes the poster and the on-air text through
        // updateScheduleTable.
        liveScheduleSubscription = StationScheduleManager.getInstance().subscribeToLiveSchedule(event -> updateScheduleTable(event.getProgramSchedule()));
        view.setOnClickListener(streamOnClickListener(liveStream));
    }

    private void updatePosterForProgramSchedule(ProgramSchedule schedule) {
        // A programme image takes priority; without a schedule or without its image the stream and
        // station images are tried.
        if (schedule != null && schedule.getImageURL() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(schedule.getImageURL())).into(poster);
        } else {
            updatePoster();
        }
    }

    private void updatePoster() {
        // Tries the stream image, then its channel image, then the station poster; if none exists
        // the poster keeps its current image. The stream's channel is read without a null check,
        // so a live stream must carry a channel.
        if (liveStream != null) {
            if (liveStream.getImage() != null) {
                GlideManager.getGlide(getContext(), Util.getEncodedUrl(liveStream.getImage())).into(poster);
            } else if (liveStream.getChannel().getImage() != null) {
                GlideManager.getGlide(getContext(), Util.getEncodedUrl(liveStream.getChannel().getImage())).into(poster);
            } else if (getStation().getImages() != null && getStation().getImages().getPoster() != null) {
                GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster())).into(poster);
            }
        } else if (getStation().getImages() != null && getStation().getImages().getPoster() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster())).into(poster);
        }
    }

    private void subscribeToPlayer() {
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent event) {
                // Only events whose entry id equals the live stream's id change the play icon.
                if (event.getEntry() != null && event.getEntry().getId() != null && matchingEventForEntry(event, liveStream)) {
                    setPlayStateForEntry(event.getState());
                }
            }
        });
    }

    private boolean matchingEventForEntry(EntryEvent event, Stream stream) {
        return event != null && event.getEntry() != null && stream != null && event.getEntry().getId().equals(stream.getId());
    }

    private void setPlayStateForEntry(EntryEvent.State state) {
        // View.post queues the change on the UI thread, so player events delivered on any thread
        // can update the icon.
        playIcon.post(() -> {
            switch (state) {
                case PREPARING:
                    playIcon.setState(PlayButtonStream.State.LOADING);
                    break;
                case STARTED:
                    playIcon.setState(PlayButtonStream.State.PLAYING);
                    break;
                // Every state other than PREPARING and STARTED shows the paused icon.
                default:
                    playIcon.setState(PlayButtonStream.State.PAUSED);
            }
        });
    }

    private View.OnClickListener streamOnClickListener(final Stream s) {
        return clickedView -> {

            if (s == null) {
                return;
            }
            // check for CTL button clicked
            EntryEvent event = PlayerManager.getInstance().getLastEvent();
            // A CTL stream is dialled rather than played: its URL is used as the phone, falling
            // back to the station's phone from CTLManager, with the description and warning joined
            // by a space.
            if (s.getType() == Stream.TypeEnum.CTL) {
                String phone = (s.getUrl() != null) ? s.getUrl() : CTLManager.getInstance().getPhone(getStationId());

                String ctlDescription = StringsManager.getInstance().getString(R.string.an_ctl_description);
                String ctlWarning = StringsManager.getInstance().getString(R.string.an_ctl_listen_warning);
                CTLManager.getInstance()
                        .call(getContext(), getFragmentManager(), getStation(), phone, ctlDescription + " " + ctlWarning, s);
                return;
            }

            // Pauses only when the last player event is for this stream and in STARTED; in every
            // other case, including PREPARING, play is triggered.
            if (event != null && event.getEntry() != null && TextUtils.equals(event.getEntry().getId(), s.getId()) && event.getState() == EntryEvent.State.STARTED) {
                PlayerManager.getInstance().pause(s);
            } else {
                PlayerManager.getInstance().triggerPlay(s);
            }
        };
    }

    private void updateScheduleTable(ProgramSchedule schedule) {
        updatePosterForProgramSchedule(schedule);
        // With a schedule the interval reads like "18:00 - 20:00".
        if (schedule != null) {
            onAirTitle.setText(schedule.getShowTitle());
            onAirInterval.setText(String.format("%s - %s",
                                                hourMinuteDateFormat.format(schedule.getStartTime()),
                                                hourMinuteDateFormat.format(schedule.getEndTime())));
        } else {
            String stationName = getStation().getName();
            String liveStreamName = liveStream != null ? liveStream.getName() : null;
            // The stream name is used unless it is empty or equals "live" ignoring case; a stream
            // named "Live" therefore shows the station name.
            String title = !TextUtils.isEmpty(liveStreamName) && !liveStreamName.equalsIgnoreCase("live") ? liveStreamName : stationName;
            onAirTitle.setText(title);
            // The interval is hidden when there is no schedule to give times.
            onAirInterval.setVisibility(View.GONE);
        }
    }

    private void updateCTLButtonVisibility(final Station station) {
        // Every phone value emitted for the station re-evaluates the controls: a non-empty phone
        // with a ctlType other than none shows the chosen control, while an empty value or none
        // hides and detaches all three.
        ctlSubscription = CTLManager.getInstance().getPhoneSubject(station.getId()).subscribe(
                value -> {
                    if (!StringUtil.isStringEmpty(value) && !CTL_TYPE_NONE.equals(ctlType)) {
                        switch (ctlType) {
                            case CTL_TYPE_BUTTON_BIG:
                                buttonBig.setOnClickListener(clickedView ->
                                        CTLManager.getInstance()
                                                .call(getContext(),
                                                      getFragmentManager(),
                                                      station,
                                                      (Stream) null));
                                buttonBig.setVisibility(View.VISIBLE);
                                // The big button also grows the on-air layout to its big height.
                                onAirNowLayout.getLayoutParams().height = getContext().getResources()
                                        .getDimensionPixelSize(R.dimen.an_air_now_height_big);
                                break;
                            case CTL_TYPE_ICON:
                                icon.setOnClickListener(clickedView ->
                                        CTLManager.getInstance()
                                                .call(getContext(), getFragmentManager(), station, (Stream) null));
                                icon.setVisibility(View.VISIBLE);
                                break;
                            case CTL_TYPE_BUTTON:
                                button.setOnClickListener(clickedView ->
                                        CTLManager.getInstance()
                                                .call(getContext(),
                                                      getFragmentManager(),
                                                      station,
                                                      (Stream) null));
                                button.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    } else {
                        button.setVisibility(View.GONE);
                        button.setOnClickListener(null);

                        buttonBig.setVisibility(View.GONE);
                        buttonBig.setOnClickListener(null);

                        icon.setVisibility(View.GONE);
                        icon.setOnClickListener(null);
                    }
                },
                error -> Log.e(TAG, "Could not handle CTL button visibility for station:" + station, error));
    }

    /**
     * Height is coef sixteenths of the screen width: on a 1080 px wide screen big gives 9 * 1080 /
     * 16 = 607, medium 405 and small 67. Any unrecognised size falls through the default label to
     * big.
     */
    private int computerPosterHeight() {
        int coef;
        String size = getUIAttributeStringValue("size", "big");
        switch (size) {
            case "medium":
                coef = 6;
                break;
            case "small":
                coef = 1;
                break;
            default:
            case "big":
                coef = 9;
                break;
        }

        // Uses the default display's width in pixels, not the width of the parent view.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // height in sixteenths of the screen width
        return coef * metrics.widthPixels / 16;
    }

    private boolean hasCTLButton() {
        // Reads the current phone synchronously rather than through the phone subject, and treats
        // a missing ctl_type as "button", so only an explicit none disables it.
        return !StringUtil.isStringEmpty(CTLManager.getInstance().getPhone(getStationId())) && !getUIAttributeStringValue("ctl_type", "button").equals(
                "none");
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
