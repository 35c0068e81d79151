/*
 * Shows a station's channels or streams as a RecyclerView list inside a tab. The newInstance
 * overloads copy a ProgramsList model's UI attributes into the argument Bundle, and onViewCreated
 * reads them back into fields and a ProgramChannelViewParams. It then calls loadContent(), which
 * subscribes to a channel or recording source chosen by type. Each emission is filtered and
 * reshaped in loadContent(List) and stored in selectedList. setupAdapter then turns selectedList
 * into adapter items, either across all channels or for one channel's streams. onDestroyView
 * releases both subscriptions and the adapter so that a recreated view starts again from an empty
 * state.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ProgramsListFragment extends Fragment {
    private static final String TAG = ProgramsListFragment.class.getSimpleName();

    private static final String KEY_STATION_ID                  = "key_station_id";
    private static final String KEY_CHANNEL_ID                  = "key_channel_id";
    private static final String KEY_TYPE                        = "key_type";
    private static final String KEY_CONTENT_TYPE                = "key_content_type";
    private static final String KEY_CHANNEL_TAB_POSITION        = "key_channel_tab_position";
    private static final String KEY_STREAMS                     = "streams";
    private static final String KEY_HIDDEN_STREAMS              = "hidden_streams";
    private static final String KEY_CHANNEL_CARD_BACKGROUND     = "key_card_background";
    private static final String KEY_CHANNEL_CARD_TEXT_COLOR     = "key_channel_card_text_color";
    private static final String KEY_CHANNEL_BUTTON_TEXT_COLOR   = "key_channel_button_text_color";
    private static final String KEY_CHANNEL_HEADER_TEXT_COLOR   = "key_channel_header_text_color";
    private static final String KEY_CHANNEL_CONTENT_TEXT_COLOR  = "key_channel_content_text_color";
    private static final String KEY_SHOW_SINGLE_ENTRY_TAB       = "show_single_entry_tab";
    private static final String KEY_SHOW_CHANNEL_AS_TAB         = "show_channel_as_tab";
    private static final String KEY_AD_UNIT_ID                  = "key_ad_unit_id";
    private static final String KEY_SHOW_SUBSCRIBED             = "key_show_subscribed";
    private static final String KEY_IMAGE_POSITION              = "key_image_position";
    private static final String KEY_CHANNEL_TARGET              = "channel_target";
    private static final int    MAIN_TAB_POSITION_DEFAULT_VALUE = 0;
    private static final String KEY_MAIN_TAB_POSITION           = "key_main_tab_position";
    private static final String KEY_ACCENT_COLOR                = "accent_color";
    private static final String KEY_CTA_COLOR                   = "key_cta_color";

    private RecyclerView channelList;
    /**
     * Holds the channels last accepted by loadContent(List); replaced on every non-empty emission
     * and read by setupAdapter.
     */
    List<Channel> selectedList = new ArrayList<>();
    private String stationId;
    private int    channelTabPosition;
    private String type;
    private String contentType;


    /**
     * Holds whichever source loadContent() picked from type; it is unsubscribed and cleared in
     * onDestroyView.
     */
    private Subscription       subscription;
    /**
     * Used only when showSubscribed is set; each new channel emission unsubscribes the previous
     * topic subscription before creating another.
     */
    private Subscription       topicSubscription;
    private boolean            showSingleEntryTab;
    /**
     * Comes from the arguments, but onViewCreated forces it to true for the personal_recording
     * type.
     */
    private boolean            showChannelAsTab;
    // station available streams
    private ArrayList<String>  streams;
    // streams to hide
    private ArrayList<String>  hiddenStreams;
    private ProgramChannelItemAdapter channelAdapter;
    private TextView message;
    private boolean showSubscribed;
    /**
     * Built once per view from the arguments and handed to the adapter; containsAdView also reads
     * its ad view id.
     */
    private ProgramChannelViewParams programChannelViewParams;

    /**
     * buildBundleDefault already stores the model's show_channel_as_tab value, and this overload
     * overwrites it with the given flag. The position is later used as the tab offset and for the
     * ad check.
     */
    public static ProgramsListFragment newInstance(ProgramsList model, int position, boolean showChannelAsTab) {
        Bundle bundle = buildBundleDefault(model);
        bundle.putInt(KEY_CHANNEL_TAB_POSITION, position);
        bundle.putBoolean(KEY_SHOW_CHANNEL_AS_TAB, showChannelAsTab);

        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps every model-derived argument and adds only the tab position.
     */
    public static ProgramsListFragment newInstance(ProgramsList model, int position) {
        Bundle bundle = buildBundleDefault(model);
        bundle.putInt(KEY_CHANNEL_TAB_POSITION, position);

        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The given type replaces the model's "type" attribute, which decides the data source and the
     * filtering path.
     */
    public static ProgramsListFragment newInstance(ProgramsList model, int position, String type) {
        Bundle bundle = buildBundleDefault(model);
        bundle.putInt(KEY_CHANNEL_TAB_POSITION, position);
        bundle.putString(KEY_TYPE, type);

        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the enum's string value, so contentType must not be null.
     */
    public static ProgramsListFragment newInstance(ProgramsList model, int position, ProgramsEnums.ContentType contentType) {
        Bundle bundle = buildBundleDefault(model);
        bundle.putInt(KEY_CHANNEL_TAB_POSITION, position);
        bundle.putString(KEY_CONTENT_TYPE, contentType.getValue());

        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.an_programs_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        channelList = (RecyclerView) view.findViewById(R.id.channel_list);
        channelList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Arguments are expected to come from a newInstance overload; without them getArguments()
        // returns null and these reads fail.
        stationId = getArguments().getString(KEY_STATION_ID);
        channelTabPosition = getArguments().getInt(KEY_CHANNEL_TAB_POSITION);
        contentType = getArguments().getString(KEY_CONTENT_TYPE);
        type = getArguments().getString(KEY_TYPE);
        showSingleEntryTab = getArguments().getBoolean(KEY_SHOW_SINGLE_ENTRY_TAB);
        showChannelAsTab = getArguments().getBoolean(KEY_SHOW_CHANNEL_AS_TAB);
        hiddenStreams = getArguments().getStringArrayList(KEY_HIDDEN_STREAMS);
        streams = getArguments().getStringArrayList(KEY_STREAMS);
        message = (TextView) view.findViewById(R.id.message);
        showSubscribed = getArguments().getBoolean(KEY_SHOW_SUBSCRIBED, false);

        // Every key read here is written by buildBundleDefault, so the colour ints are resolved
        // values and not the 0 default of getInt.
        programChannelViewParams = new ProgramChannelViewParams.Builder()
                .setImagePosition(getArguments().getString(KEY_IMAGE_POSITION))
                .setChannelContentTextColor(getArguments().getInt(KEY_CHANNEL_CONTENT_TEXT_COLOR))
                .setChannelCardBackground(getArguments().getInt(KEY_CHANNEL_CARD_BACKGROUND))
                .setChannelCardTextColor(getArguments().getInt(KEY_CHANNEL_CARD_TEXT_COLOR))
                .setAccentBackgroundColor(getArguments().getInt(KEY_ACCENT_COLOR))
                .setCtaBackgroundColor(getArguments().getInt(KEY_CTA_COLOR))
                .setChannelButtonTextColor(getArguments().getInt(KEY_CHANNEL_BUTTON_TEXT_COLOR))
                .setChannelHeaderTextColor(getArguments().getInt(KEY_CHANNEL_HEADER_TEXT_COLOR))
                .setAdViewId(getArguments().getString(KEY_AD_UNIT_ID))
                .setChannelTarget(getArguments().getString(KEY_CHANNEL_TARGET))
                .setMainTabPosition(getArguments().getInt(KEY_MAIN_TAB_POSITION))
                .build();

        // For recordings the list holds a single channel, and forcing showChannelAsTab makes
        // setupAdapter expand that channel's streams from index 0 instead of listing it as a
        // channel row.
        if ("personal_recording".equals(type)) {
            message.setText(StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_message));
            //in order to show the recording item as full channel open state
            showChannelAsTab = true;
        } else {
            message.setText(StringsManager.getInstance().getString(R.string.an_programs_downloads_tab_message));
        }

        // Runs last because its callbacks read type, streams, hiddenStreams, message and the view
        // params assigned above.
        loadContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing first stops further emissions from calling loadContent on views of the
        // destroyed layout.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }

        // Nulling channelAdapter makes setupAdapter build a new adapter if the view is created
        // again.
        if (channelList != null) {
            Log.d(TAG, "cleanList");
            if (channelAdapter != null) {
                channelAdapter.onDestroy();
            }
            channelAdapter = null;
            channelList.setAdapter(null);
        }
    }

    @NonNull
    private static Bundle buildBundleDefault(ProgramsList model) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STATION_ID, model.getStationId());
        bundle.putSerializable(KEY_CHANNEL_ID, model.getUIAttributeStringValue("channel_id", null));
        bundle.putInt(KEY_ACCENT_COLOR, getAccentBackground(model));
        bundle.putString(KEY_TYPE, model.getUIAttributeStringValue("type", null));
        bundle.putString(KEY_CONTENT_TYPE, model.getUIAttributeStringValue("content_type", null));
        bundle.putBoolean(KEY_SHOW_SINGLE_ENTRY_TAB, model.getUIAttributeBooleanValue("show_single_entry_tab", true));
        bundle.putBoolean(KEY_SHOW_CHANNEL_AS_TAB, model.getUIAttributeBooleanValue("show_channel_as_tab", false));
        bundle.putStringArrayList(KEY_HIDDEN_STREAMS, model.getUIAttributeStringListValue("hidden_streams", null));
        bundle.putStringArrayList(KEY_STREAMS, model.getUIAttributeStringListValue("streams", null));
        bundle.putString(KEY_CHANNEL_TARGET, model.getUIAttributeStringValue("channel_target", "program_channel"));
        bundle.putBoolean(KEY_SHOW_SUBSCRIBED, model.getUIAttributeBooleanValue("show_subscribed", false));
        // With no cta_color attribute, the call-to-action colour falls back to the accent
        // background; button text does the same below.
        bundle.putInt(KEY_CTA_COLOR, model.getColorUIAttribute("cta_color", getAccentBackground(model)));
        // The value is upper-cased so that an attribute such as "left" matches the Position enum
        // name LEFT that the default uses.
        bundle.putString(KEY_IMAGE_POSITION,
                model.getUIAttributeStringValue(
                        "image_position",
                        ProgramChannelViewParams.Position.LEFT.name()).toUpperCase());
        bundle.putInt(KEY_CHANNEL_HEADER_TEXT_COLOR, model.getColorUIAttribute("channel_header_text_color",
                getDefaultHeaderTextColor(model)));
        bundle.putInt(KEY_CHANNEL_CONTENT_TEXT_COLOR, model.getColorUIAttribute("channel_content_text_color",
                getDefaultTextColor(model)));
        bundle.putInt(KEY_CHANNEL_CARD_BACKGROUND, model.getColorUIAttribute("channel_card_background",
                getDefaultCardBackground(model)));
        bundle.putInt(KEY_CHANNEL_CARD_TEXT_COLOR, model.getColorUIAttribute("channel_card_text_color",
                getDefaultCardTextColor(model)));
        bundle.putInt(KEY_CHANNEL_BUTTON_TEXT_COLOR, model.getColorUIAttribute("channel_button_text_color",
                getAccentBackground(model)));
        // No default is given, so this may be empty; containsAdView then depends only on the
        // station ad configuration.
        bundle.putString(KEY_AD_UNIT_ID, model.getUIAttributeStringValue("ad_unit"));
        bundle.putInt(KEY_MAIN_TAB_POSITION, model.getUIAttributeIntValue("tab_position", MAIN_TAB_POSITION_DEFAULT_VALUE));
        return bundle;
    }

    /**
     * Chooses white text on a dark card background and black on a light one. It tests the raw
     * channel_card_background attribute, or the model's default background, and not the value from
     * getDefaultCardBackground.
     */
    private static int getDefaultTextColor(UIComponent model) {
        int chColor = model.getColorUIAttribute("channel_card_background", model.getDefaultBackgroundColor());

        return ColorUtil.isColorDark(chColor)?
                Color.WHITE : Color.BLACK;
    }

    /**
     * Picks a source by type. "downloaded" keeps only downloaded channels. "personal_recording"
     * receives one recording channel per emission. Any other type gets the station's full channel
     * list. The empty-state message is toggled only in the first two branches.
     */
    private void loadContent() {
        Log.d(TAG, "loadContent");

        if ("downloaded".equals(type)) {
            subscription = ChannelsManager.getInstance().subscribeToChannels(stationId, channels -> {
                channels = ProgramsUtils.filterDownloaded(channels);

                // Visibility is decided from the downloaded filter alone, before the stream
                // filters in loadContent(List) run.
                if (channels.size() == 0) {
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.GONE);
                }

                loadContent(channels);
            });
        } else if ("personal_recording".equals(type)) {
            subscription = RecordingsManager.getInstance().getRecordingsObservable(stationId)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            channel -> {
                                // A recording channel with zero streams still forms a one-element
                                // list, so loadContent proceeds and the adapter receives no stream
                                // items.
                                if (channel.getStreams().size() == 0) {
                                    message.setVisibility(View.VISIBLE);
                                } else {
                                    message.setVisibility(View.GONE);
                                }

                                loadContent(Collections.singletonList(channel));
                            },
                            e-> e.printStackTrace());
        } else {
            // Each emission first shows all channels and then, when showSubscribed is set, reloads
            // with only the subscribed ones once topics arrive.
            subscription = ChannelsManager.getInstance().subscribeToChannels(stationId, channels -> {
                loadContent(channels);

                // reload with only the channels the user is subscribed to
                if (showSubscribed) {
                    if (topicSubscription != null) {
                        topicSubscription.unsubscribe();
                    }
                    topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(topicIds -> {
                        // Topic ids are matched against channel ids. A null or empty id list
                        // passes an empty list, which only hides the RecyclerView.
                        if (topicIds != null && topicIds.size() != 0) {
                            List<Channel> topicChannels = new ArrayList<>();
                            for (Channel chan : channels) {
                                if (topicIds.contains(chan.getId())) {
                                    topicChannels.add(chan);
                                }
                            }

                            loadContent(topicChannels);
                        } else {
                            Log.e(TAG, "Received no topic channels");
                            loadContent(new ArrayList<>());
                        }
                    }, e -> Log.e(TAG, "Error receiving subscribed topics", e));
                }
            });
        }
    }

    /**
     * A null or empty list hides the RecyclerView and returns without changing selectedList or the
     * adapter.
     */
    private void loadContent(List<Channel> channels) {
        Log.d(TAG, "loadContent channels");
        if (channels == null || channels.size() == 0) {
            channelList.setVisibility(View.GONE);
            Log.e(TAG, "No channels retrieved");
            return;
        }

        channelList.setVisibility(View.VISIBLE);

        // Recordings skip the stream filters and are used exactly as received.
        if ("personal_recording".equals(type)) {
            selectedList = channels;
        } else {
            // filter hidden streams
            selectedList = ProgramsUtils.filterChannels(channels, streams, hiddenStreams);

            // filter the streams
            ProgramsUtils.filterStreamChannels(selectedList, type, contentType, null);
        }

        if ("downloaded".equals(type)) {
            // split channels with multiple streams, as if they were single entries
            List<Channel> tmpList = new ArrayList<>();
            // A channel with one stream is kept. One with several becomes one clone per stream, so
            // 3 streams give 3 entries. One with no streams adds nothing, which keeps the get(0)
            // calls in the sort below valid.
            for (Channel chan : selectedList) {
                if (chan.getStreams().size() == 1) {
                    tmpList.add(chan);
                } else {
                    for (Stream stream : chan.getStreams()) {
                        Channel clonedChan = ProgramsUtils.cloneChannel(chan);
                        clonedChan.getStreams().clear();
                        clonedChan.getStreams().add(stream);
                        tmpList.add(clonedChan);
                    }
                }
            }

            selectedList = tmpList;

            // sort by creation time, newest first
            Collections.sort(selectedList, (chan1, chan2) ->
                -(chan1.getStreams().get(0).getCreationTime().compareTo(chan2.getStreams().get(0).getCreationTime())));
        }

        setupAdapter();
    }

    /**
     * The adapter is created once per view; later calls reuse it and hand it the new items.
     */
    private void setupAdapter() {
        Log.d(TAG, "setupAdapter");
        if (channelList == null) {
            return;
        }

        if (channelAdapter == null) {
            channelAdapter = new ProgramChannelItemAdapter(getFragmentManager(), programChannelViewParams);
            channelList.setAdapter(channelAdapter);
        }

        // For other types, channel tabs count from 1, so tab 3 reads index 2. This path needs
        // channelTabPosition from 1 up to selectedList.size() after filterChannelsBySingleEntries.
        // Recordings always read index 0, their single channel.
        if (showChannelAsTab) {
            // Show just the streams inside the selected channel
            int position = 0;
            if (!"personal_recording".equals(type)) {
                ProgramsUtils.filterChannelsBySingleEntries(selectedList, showSingleEntryTab);
                // channel tabs are offset by one from the channel list
                position = channelTabPosition - 1;
            }

            Channel channel = selectedList.get(position);
            channelAdapter.addAll(buildAdapterDataForChannel(channel));
        } else {
            // Pass the channels directly
            channelAdapter.addAll(buildAdapterData(selectedList));
        }
    }

    /**
     * Single-stream channels become stream rows, sorted into live, video or podcast, while
     * multi-stream channels become channel rows. Live is tested before video, so a live video
     * stream counts as live. Channels without streams are skipped.
     */
    private List<ProgramChannelItem> buildAdapterData(List<Channel> channels) {

        List<ProgramChannelItem> liveItems    = new ArrayList<>();
        List<ProgramChannelItem> podcastItems = new ArrayList<>();
        List<ProgramChannelItem> videoItems   = new ArrayList<>();
        List<ProgramChannelItem> channelItems = new ArrayList<>();

        List<List<ProgramChannelItem> > categories = Arrays.asList(
                liveItems, podcastItems, videoItems, channelItems);

        for (Channel channel : channels) {
            if (channel.getStreams().isEmpty()) {
                continue;
            }
            if (channel.getStreams().size() == 1) {
                Stream stream = channel.getStreams().get(0);
                if (stream.getLive()) {
                    liveItems.add(new StreamItem(stream, false));
                } else if (ProgramsUtils.isVideoStream(stream)) {
                    videoItems.add(new StreamItem(stream, false));
                } else {
                    podcastItems.add(new StreamItem(stream, false));
                }
            } else {
                channelItems.add(new ChannelItem(channel, false));
            }
        }

        int nonEmptyCategories = 0;
        for (List<ProgramChannelItem> category : categories) {
            if (!category.isEmpty()) {
                ++nonEmptyCategories;
            }
        }
        // Headers appear only when rows fall into at least two categories. For example, two live
        // streams and one multi-stream channel give: Live header, both streams, Channels header,
        // the channel.
        boolean showCategories = nonEmptyCategories > 1;
        if (showCategories) {
            addHeaderItemIfNeeded(liveItems,    R.string.an_live);
            addHeaderItemIfNeeded(videoItems,   R.string.an_videos);
            addHeaderItemIfNeeded(podcastItems, R.string.an_podcasts);
            addHeaderItemIfNeeded(channelItems, R.string.an_channels);
        }

        // The output order is live, podcasts, channels, videos. The header calls above may run in
        // any order because each header goes to the front of its own list.
        List<ProgramChannelItem> result = new ArrayList<>(liveItems);
        result.addAll(podcastItems);
        result.addAll(channelItems);
        result.addAll(videoItems);

        if (containsAdView()) {
            // The ad row is inserted at index 0, ahead of any header.
            result.add(0, new AdItem());
        }

        return result;
    }

    private boolean containsAdView() {
        // Ads appear only when the tab position is 0 and either an ad unit id was configured or
        // the station has a program-list ad placement.
        return channelTabPosition == 0 && (programChannelViewParams.getAdViewId() != null ||
                AdsManager.getInstance().hasStationAdWithPlacement(LayoutAdConfig.PlacementEnum.PROGRAM_LIST));
    }

    /**
     * Unlike buildAdapterData, video is tested before live, so a live video stream lands under
     * videos. Output is ordered live, videos, podcasts, with no ad row.
     */
    private List<ProgramChannelItem> buildAdapterDataForChannel(Channel channel) {
        List<ProgramChannelItem> liveItems    = new ArrayList<>();
        List<ProgramChannelItem> podcastItems = new ArrayList<>();
        List<ProgramChannelItem> videoItems   = new ArrayList<>();
        List<ProgramChannelItem> result       = new ArrayList<>();

        List<List<ProgramChannelItem> > categories = Arrays.asList(liveItems, podcastItems, videoItems);

        for (Stream stream : channel.getStreams()) {
            StreamItem streamItem = new StreamItem(stream, false);
            if (ProgramsUtils.isVideoStream(stream)) {
                videoItems.add(streamItem);
            } else if (stream.getLive()) {
                liveItems.add(streamItem);
            } else {
                podcastItems.add(streamItem);
            }
        }

        int nonEmptyCategories = 0;
        for (List<ProgramChannelItem> category : categories) {
            if (!category.isEmpty()) {
                ++nonEmptyCategories;
            }
        }
        boolean showCategories = nonEmptyCategories > 1;
        if (showCategories) {
            addHeaderItemIfNeeded(liveItems,    R.string.an_live);
            addHeaderItemIfNeeded(videoItems,   R.string.an_videos);
            addHeaderItemIfNeeded(podcastItems, R.string.an_podcasts);
        }

        result.addAll(liveItems);
        result.addAll(videoItems);
        result.addAll(podcastItems);

        return result;
    }

    private void addHeaderItemIfNeeded(List<ProgramChannelItem> channelItems,
                                       int resourceId) {
        // The header goes to index 0 of its category list so it comes before that category's rows;
        // an empty category gets no header.
        if (channelItems.size() > 0) {
            channelItems.add(0, new StreamHeaderItem(
                    StringsManager.getInstance().getString(resourceId)));
        }
    }

    /**
     * A white default background is returned unchanged. Otherwise a dark background gets the light
     * semi-transparent colour and a light one the dark colour, so cards stand out from the page.
     */
    private static int getDefaultCardBackground(UIComponent model) {
        int defaultBackground = model.getDefaultBackgroundColor();

        if (defaultBackground != Color.WHITE) {
            return model.getContext().getResources().getColor(
                            ColorUtil.isColorDark(defaultBackground)?
                            R.color.content_semi_transparent_bg_light :
                            R.color.content_semi_transparent_bg_dark);
        }

        return defaultBackground;
    }

    /**
     * Uses the same test as getDefaultTextColor, so both defaults resolve to the same white or
     * black.
     */
    private static int getDefaultCardTextColor(UIComponent model) {
        int chColor = model.getColorUIAttribute(
                "channel_card_background",
                model.getDefaultBackgroundColor());

        return ColorUtil.isColorDark(chColor)?
                Color.WHITE : Color.BLACK;
    }

    /**
     * Falls back to the an_accent_background resource when the model has no
     * accent_background_color attribute; several other colour defaults reuse this value.
     */
    private static int getAccentBackground(UIComponent model) {
        return model.getColorUIAttribute(
                "accent_background_color",
                model.getColor(R.color.an_accent_background));
    }

    /**
     * Contrasts with channel_header_background, an attribute that is read only here and never
     * stored in the Bundle itself.
     */
    private static int getDefaultHeaderTextColor(UIComponent model) {
        int chBgColor = model.getColorUIAttribute(
                "channel_header_background",
                model.getDefaultBackgroundColor());

        return ColorUtil.isColorDark(chBgColor)?
                Color.WHITE : Color.BLACK;
    }
}
