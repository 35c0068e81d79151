/*
 * Shows a short preview of a station's programs. After the view is inflated, it subscribes to the
 * station's channel list and filters each emission by the configured visible and hidden ids. It
 * then turns the result into channel or stream entries through ProgramsUtils.builder and renders
 * up to count of them as StreamView rows. Every setting is read from UI attributes, with resource
 * defaults. A spinner shows until the first emission arrives, and clean drops the subscription and
 * the rows, after which later emissions are ignored. Tapping a row plays, pauses or dials a
 * stream, or opens a channel view.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ProgramsPreview extends Preview {

    public static final String TYPENAME = "programs_preview";

    private static final String TAG = ProgramsPreview.class.getSimpleName();

    private SpinKitView loadingIndicator;

    private ViewGroup content;

    private TextView message;

    private Subscription subscription;

    /**
     * Field initializers run after the super constructor has finished and before the rest of this
     * constructor's body. The count is the most rows shown, and it also sizes the content area
     * while loading.
     */
    private int count = getUIAttributeIntValue("count", 3);

    private String emptyMessage = getUIAttributeStringValue("empty_message",
            StringsManager.getInstance().getString(R.string.an_programs_empty));

    /**
     * Null type or content_type means every stream matches in ProgramsUtils. The values all, live,
     * recording, downloaded, audio and video narrow the choice.
     */
    private String type = getUIAttributeStringValue("type", null);

    private String contentType = getUIAttributeStringValue("content_type", null);

    /**
     * When true, entries are channels grouped with their streams; when false, they are single
     * streams in a flat list.
     */
    private boolean showChannel = getUIAttributeBooleanValue("show_channel", false);

    private int backgroundColor =  getColorUIAttribute("content_background",  getContext().getResources().getColor(R.color.an_preview_content_background));

    private int ctaBackgroundColor = getColorUIAttribute("cta_color", getContext().getResources().getColor(R.color.an_accent_background));

    private int accentColor = getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));

    private int downloadProgressColor = getColorUIAttribute("download_progress_color",getColor(R.color.an_programs_download_progress));

    private int imageCornerRadius;

    /**
     * Channels or streams whose ids are listed here are placed after all the others when entries
     * are built.
     */
    private List<String> lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);

    private boolean sort = getUIAttributeBooleanValue("sort", true);

    /**
     * Used only when sort is true: it orders streams by their index inside their channel before
     * falling back to creation time.
     */
    private boolean considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);

    /**
     * Used only when sort is false and show_channel is false: it interleaves streams so
     * neighbouring rows come from different channels where possible.
     */
    private boolean considerPosition = getUIAttributeBooleanValue("consider_position", false);

    private boolean hideIfEmpty = getUIAttributeBooleanValue("hide_if_empty", false);

    /**
     * Any value other than program_channel makes a tap on a multi-stream channel open a
     * ProgramsList limited to that channel.
     */
    private String channelTarget = getUIAttributeStringValue("channel_target", "program_channel");

    private boolean highlighted = getUIAttributeBooleanValue("highlighted", false);

    private boolean cardLayout =  getUIAttributeBooleanValue("card_layout", false);

    private int separatorColor;

    private int streamChannelLineColor;

    public ProgramsPreview(AppCompatActivity context, UIComponent component, FragmentManager fragmentManager, UIObject parent, UIObject preview) {
        super(context, component, fragmentManager, parent, preview);

        this.imageCornerRadius = getUIAttributeIntValue("image_corner_radius",
                context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius));

        // Falls back to text_color, then to the light divider color, when separator_color is
        // unset.
        separatorColor =
                getColorUIAttribute("separator_color", getColorUIAttribute("text_color", getColor(R.color.an_divider_color_light)));

        // Same fallback chain as the separator: its own attribute, then text_color, then the
        // content text color resource.
        streamChannelLineColor =
                getColorUIAttribute("stream_channel_line_color", getColorUIAttribute("text_color",  getColor(R.color.an_preview_content_text_color)));
    }

    @Override
    public void clean() {
        super.clean();
        // Unsubscribing stops later channel emissions from rebuilding rows of a cleaned preview.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        // Nulling content makes loadEntries return early if an emission still arrives after
        // cleaning.
        if (content != null) {
            cleanContent();
            content = null;
        }
    }



    @Override
    protected void onHeaderClicked() {
        // A configured target is used only when it carries a typename. Otherwise the header opens
        // the full programs list for this station.
        UIObject target = getUIAttributeUIObjectValue("target", null);
        if(target == null || target.getAttributeStringValue("typename", null) == null) {
            target = ProgramsList.createUIObject(this, getStationId());
        }


        openView(target);
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title",
                StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_programs_preview;
    }

    @Override
    protected void prepareView(View view) {
        loadingIndicator = (SpinKitView) view.findViewById(R.id.spin_kit);
        int color = getColorUIAttribute("loading_indicator_color", getContext().getResources().getColor(R.color.an_loading_indicator_color));
        Drawable drawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(drawable);
        loadingIndicator.getIndeterminateDrawable().setColor(color);

        content = (ViewGroup) view.findViewById(getContentViewId());
        ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();

        // Reserves room for count rows while loading; for example, count 3 gives three entry
        // heights. loadEntries later switches the height to WRAP_CONTENT.
        contentLayoutParams.height = count
                * getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.an_programs_preview_entry_height);

        message = (TextView) view.findViewById(R.id.message);

        // Kept so the anonymous subscriber can look up attributes on this preview.
        final ProgramsPreview preview = this;

        // The callback runs for every channel list the manager emits, and each run replaces all
        // shown rows. The streams list keeps only listed channel or stream ids, then
        // hidden_streams removes listed ones.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                List<Channel> filteredChannels = ProgramsUtils.filterChannels(channels,
                        preview.getUIAttributeStringListValue("streams", null),
                        preview.getUIAttributeStringListValue("hidden_streams", null));
                loadEntries(filteredChannels);
            }
        });

        // Only the card layout paints the content area, using the background attribute or
        // transparent.
        if (cardLayout) {
            int background = getColorUIAttribute("background", Color.TRANSPARENT);
            content.setBackgroundColor(background);
        }
    }

    private void cleanContent() {
        content.removeAllViews();
    }

    private void loadEntries(List<Channel> channels) {
        // Content is null before prepareView and after clean, so such emissions are dropped.
        if (channels == null || content == null) {
            return;
        }

        log("loadEntries " + channels.size());

        // Rows are rebuilt from scratch on each emission, so rows from an earlier list never
        // remain beside new ones.
        cleanContent();

        List<Object> entries = ProgramsUtils.builder(channels)
                .withShowChannel(showChannel)
                .withType(type)
                .withContentType(contentType)
                .withLowPriorityIds(lowPriorityIds)
                .withSort(sort)
                .withConsiderPosition(considerPosition)
                .withConsiderPositionOnSort(considerPositionOnSort)
                .build();

        // For example, count 3 with five entries shows the first three. With no entries,
        // shownCount is 0 and the empty branch below runs.
        int shownCount = Math.min(count, entries.size());
        for (int i = 0; i < shownCount; i++) {
           addEntryElement(entries.get(i));
        }

        if (shownCount == 0) {
            // With hide_if_empty the whole preview disappears; otherwise it stays visible and
            // shows the empty message at its natural height.
            if (hideIfEmpty) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                message.setText(emptyMessage);
                message.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }


        // Replaces the height reserved in prepareView with the natural height of the rows actually
        // added.
        content.setVisibility(View.VISIBLE);
        content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        loadingIndicator.setVisibility(View.GONE);


    }

    private void addEntryElement(Object entryElement) {
        Log.d(TAG, "addEntryElement -> element:" + entryElement.getClass());

        StreamView.Builder streamViewBuilder = new StreamView.Builder(getContext())
                .setAccentColor(accentColor)
                .setTextColor(getContentTextColor())
                .setChannelNameColor(streamChannelLineColor)
                .setBackGroundColor(backgroundColor)
                .setCtaBackGroundColor(ctaBackgroundColor)
                .setDownloadProgressColor(downloadProgressColor)
                .setHighlight(highlighted)
                .setCardLayout(cardLayout)
                .setParent(this)
                .setImageCornerRadius(imageCornerRadius)
                .setSeparatorColor(separatorColor)
                .setFragmentManager(getFragmentManager())
                .setEntryElement(entryElement);

        // Channels and streams get different tap handlers; any other entry type gets a row with no
        // listener set here.
        if (entryElement instanceof Channel) {
            streamViewBuilder = streamViewBuilder.withOnClickListener(channelOnClickListener((Channel) entryElement));
        } else if (entryElement instanceof Stream) {
            streamViewBuilder = streamViewBuilder.withOnClickListener(streamOnClickListener((Stream) entryElement));
        }

        content.addView(streamViewBuilder.build());
    }

    private View.OnClickListener streamOnClickListener(final Stream stream) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stream == null) {
                    return;
                }

                EntryEvent entryEvent = PlayerManager.getInstance().getLastEvent();

                // CTL streams are dialed rather than played. The stream URL is the number when
                // present; otherwise the station's phone comes from CTLManager.
                if (stream.getType() == Stream.TypeEnum.CTL) {
                    String phone = stream.getUrl() != null ? stream.getUrl() :
                            CTLManager.getInstance().getPhone(getStationId());
                    CTLManager.getInstance().call(getContext(), getFragmentManager(), getStation(), phone,
                            StringsManager.getInstance().getString(R.string.an_ctl_description) + " " +
                                    StringsManager.getInstance().getString(R.string.an_ctl_listen_warning),
                            stream);
                } else if (entryEvent != null && entryEvent.getEntry() != null &&
                        PlayerManager.getInstance().streamWithSameIdIgnoreAdfull(entryEvent.getEntry().getId(), stream.getId())

                        && entryEvent.getState() == EntryEvent.State.STARTED) {
                    // Reached when the last player event's entry matches this stream under
                    // streamWithSameIdIgnoreAdfull and is STARTED, so tapping a playing stream
                    // pauses it.
                    PlayerManager.getInstance().pause(stream);
                } else {
                    PlayerManager.getInstance().triggerPlay(stream);
                }

                // Tracked after every tap with a non-null stream, whichever branch ran, including
                // a CTL call.
                AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()),
                        stream, AnalyticsManager.StreamAction.entry, AnalyticsManager.StreamActionScreen.preview);
            }
        };
    }

    private View.OnClickListener channelOnClickListener(final Channel channel) {

        // A channel with exactly one stream behaves like that stream, so a tap plays it instead of
        // opening a channel view.
        if (channel != null && channel.getStreams().size() == 1) {
            return streamOnClickListener(channel.getStreams().get(0));
        }

        final ProgramsPreview preview = this;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (channel == null) {
                        return;
                    }

                    // The default channel_target opens the single-channel view; any other value
                    // opens the programs list filtered to this channel.
                    if("program_channel".equals(channelTarget)) {
                        openView(ProgramChannelView.createUIObject(preview, channel.getId()));
                    } else {
                        openView(ProgramsList.createUIObject(preview, getStationId(), channel.getId()));
                    }
            }
        };
    }

    @Override
    protected int getContentViewId() {
        return R.id.programs_preview_content;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
