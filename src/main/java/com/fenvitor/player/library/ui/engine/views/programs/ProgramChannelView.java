/*
 * Shows one channel of the current station as a scrolling list: a channel header card, then its
 * streams, grouped under Today, Yesterday and past-show headers unless the channel is live.
 * Streams arrive page by page through ChannelsManager subscriptions. Each page callback runs
 * updateAdapter, which builds list items with buildAdapterData, feeds the adapter and chooses
 * between a loading footer and the last-page flag. A PaginationScrollListener asks for later pages
 * through currentPage, isLoading and isLastPage. lastStream carries the previous page's final
 * stream across pages, and clean() cancels every subscription.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.PaginationScrollListener;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * This view has a header with information about the current channel and a list of the channel's streams
 * with their details
 *
 */

public class ProgramChannelView extends UIComponent {

    /**
     * Also names the SharedPreferences file opened in the constructor and the type of the
     * UIObjects built by createUIObject.
     */
    public static final String TYPENAME = "program_channel";
    private static final String KEY_OPENED_FIRST_TIME = "program_channel_view_opened";
    // preferences key to save when first time the view is opened

    private final static int PAGE_START = 0;
    /**
     * Each request asks for this many streams; paging stops when the running stream total reaches
     * the channel's stream count, not when a page comes back short.
     */
    private final static int DEFAULT_PAGE_SIZE = 30;
    /**
     * Index of the latest page requested by scrolling; it starts at 0 and is raised before each
     * request, so the first scroll asks for page 1.
     */
    private int currentPage = PAGE_START;
    /**
     * Running total of streams received over all pages, compared with the channel's stream count.
     * Example: with 75 streams and pages of 30 the total goes 30, 60, 75, and only the third page
     * sets isLastPage.
     */
    private int currentChannelsCount = 0;
    /**
     * True from the moment a scroll requests a page until that page's callback runs; the scroll
     * listener reads it through isLoading().
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;

    private RecyclerView channelItemList; // program stream list
    private ProgramChannelItemAdapter channelItemAdapter;
    private ProgressBar progressBar;

    /**
     * Only the first request is held here; every later page request goes into pageSubscriptions so
     * clean() can cancel them together.
     */
    private Subscription channelSubscription; // keeps subscription w/ observable
    private final List<Subscription> pageSubscriptions = new ArrayList<>(); // keeps page subscriptions

    /**
     * Null until the first page is built, so buildAdapterData also uses it as its first-page test
     * and to skip a day header the previous page already showed.
     */
    private Stream lastStream; //stays for the last stream of the current loaded page
    private final List<ProgramChannelItem> loadedItems = new ArrayList<>(); // the items of the pages loaded so far

    private String channelId;
    private boolean expandedHeader;
    private boolean expandedCard;
    private ProgramChannelViewParams programChannelViewParams;


    /**
     * Reads the channel id and layout flags and resolves every colour once, so the params handed
     * to the adapter stay fixed for the life of the view. An image_position other than TOP or
     * LEFT, in any case, makes Position.valueOf throw IllegalArgumentException here.
     */
    public ProgramChannelView(AppCompatActivity context, UIComponent parentComponent,
                              FragmentManager fragmentManager, UIObject definition, UIObject currentState) {
        super(context, parentComponent, fragmentManager, definition, currentState);

        channelId = getUIAttributeStringValue("channel_id", "b218f25a08db8e69b56070fe1f109bd7");
        expandedHeader = getUIAttributeBooleanValue("expanded_header", false);
        expandedCard = getUIAttributeBooleanValue("expanded_card", false);
        programChannelViewParams = new ProgramChannelViewParams.Builder()
                .setImagePosition(getUIAttributeStringValue("image_position", ProgramChannelViewParams.Position.LEFT.name()).toUpperCase())
                .setChannelHeaderColor(getColorUIAttribute("channel_header_background", getDefaultHeaderBackground()))
                .setChannelHeaderTextColor(getColorUIAttribute("channel_header_text_color", getDefaultHeaderTextColor()))
                .setChannelContentTextColor(getColorUIAttribute("channel_content_text_color", getDefaultContentTextColor()))
                .setChannelCardBackground(getColorUIAttribute("channel_card_background", getDefaultCardBackground()))
                .setChannelCardTextColor(getColorUIAttribute("channel_card_text_color", getDefaultCardTextColor()))
                .setAccentBackgroundColor(getAccentBackground())
                .setCtaBackgroundColor(getColorUIAttribute("cta_color", getAccentBackground()))
                .setChannelButtonTextColor(getColorUIAttribute("channel_button_text_color", getAccentBackground()))
                .build();

        // Mark the view as opened the first time it is shown
        SharedPreferences prefs = context.getSharedPreferences(TYPENAME, Context.MODE_PRIVATE);
        // The flag defaults to true, so only the first construction finds it unset and writes
        // false; later constructions skip the write.
        if (prefs.getBoolean(KEY_OPENED_FIRST_TIME, true)) {
            prefs.edit().putBoolean(KEY_OPENED_FIRST_TIME, false).apply();
        }
    }

    /**
     * Create the params that contain a channel id
     *
     * @param parent    the parent of current ui object
     * @param channelId the channel id
     * @return the expected ui object
     */
    public static UIObject createUIObject(UIComponent parent, String channelId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));

        return uiObject;
    }

    /**
     * Creates the list, its adapter and the pagination listener before starting the first load,
     * because the load callback writes to both the adapter and the progress bar.
     */
    @Override
    protected View generateView() {
        //set main list view
        View view = getLayoutInflater().inflate(R.layout.an_program_channel_view, null);

        channelItemList = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        channelItemList.setLayoutManager(layoutManager);
        channelItemAdapter = new ProgramChannelItemAdapter(this.getFragmentManager(), programChannelViewParams);
        channelItemList.setAdapter(channelItemAdapter);
        // loadMoreItems raises isLoading before it requests, and the page callback lowers it, so
        // the flag reports a page in flight until its response arrives.
        channelItemList.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage++;
                loadChannelNextPage(currentPage);
                Log.d(TAG, "loadMoreItems");
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.main_progress);
        // SRC_ATOP recolours the spinner drawable but keeps its shape. The colour is the
        // accent_background_color attribute or, if that is unset, the complement of the accent
        // colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getColorUIAttribute("accent_background_color", getDefaultProgressColor()),
                        PorterDuff.Mode.SRC_ATOP);

        loadChannelPage();

        return view;
    }

    /**
     * Requests page 0. If that response holds fewer streams than the channel's total, it asks for
     * page 0 again through loadChannelNextPage and leaves filling the list to that callback.
     * Otherwise it builds the list straight from this response.
     */
    private void loadChannelPage() {
        channelSubscription = ChannelsManager.getInstance().subscribeToChannel(getStationId(), channelId, PAGE_START, DEFAULT_PAGE_SIZE, channel -> {
            if (channel.getStreams().size() < channel.getStreamCount()) {
                loadChannelNextPage();
            } else {
                updateAdapter(channel);
            }
        });
    }

    private void loadChannelNextPage() {
        loadChannelNextPage(PAGE_START);
    }

    /**
     * For any page above 0 the callback first removes the loading footer and lowers isLoading;
     * page 0 requests leave both alone. Each subscription is kept so that clean() can cancel it.
     */
    private void loadChannelNextPage(final int newPage) {
        pageSubscriptions.add(ChannelsManager.getInstance().subscribeToChannel(getStationId(), channelId,
                newPage, DEFAULT_PAGE_SIZE, channel -> {
                    if (newPage > 0) {
                        channelItemAdapter.removeLoadingFooter();
                        isLoading = false;
                    }
                    updateAdapter(channel);
                }));

    }

    /**
     * Runs once per page. It hides the spinner and adds the page's stream count to the running
     * total. It then adds a loading footer while the total is below the channel's stream count, or
     * sets isLastPage so the listener stops asking.
     */
    private void updateAdapter(Channel channel) {
        progressBar.setVisibility(View.GONE);
        currentChannelsCount = currentChannelsCount + channel.getStreams().size();
        loadedItems.addAll(buildAdapterData(channel));
        channelItemAdapter.addAll(loadedItems);
        if (currentChannelsCount < channel.getStreamCount()) {
            channelItemAdapter.addLoadingFooter();
        } else {
            isLastPage = true;
        }
    }

    /**
     * Cancels the first-page subscription and every page subscription, so later responses are no
     * longer delivered, then detaches and drops the adapter. The channelItemList check skips the
     * detach when generateView never ran.
     */
    @Override
    public void clean() {
        super.clean();
        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
            channelSubscription = null;
        }
        for (Subscription subscription : pageSubscriptions) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
        pageSubscriptions.clear();

        if (channelItemList != null) {
            Log.d(TAG, "cleanList");
            channelItemAdapter = null;
            channelItemList.setAdapter(null);
        }
    }

    /**
     * Turns one page into list items. An empty page returns an empty list and leaves lastStream
     * unchanged. Whether a page is live is judged from its first stream only, and live pages get
     * plain stream items in the order received.
     */
    private List<ProgramChannelItem> buildAdapterData(Channel channel) {
        List<ProgramChannelItem> items = new ArrayList<>();
        if (channel.getStreams().isEmpty()) {
            return items;
        }

        boolean isFirstPage = lastStream == null;
        //show day headers only if it is not a live channel
        if (channel.getStreams().get(0).getLive()) {
            for (Stream stream : channel.getStreams()) {
                items.add(new StreamItem(stream, expandedCard));
            }
        } else {
            // Streams are split by creation time into today, yesterday and older, then emitted in
            // that order with each group's header in front. Example: a first page with two today
            // streams and one from yesterday gives channel header, Today, s1, s2, Yesterday, s3.
            List<ProgramChannelItem> streamsYesterday = new ArrayList<>();
            List<ProgramChannelItem> streamsOtherDay = new ArrayList<>();
            for (Stream stream : channel.getStreams()) {
                if (DateUtil.isToday(stream.getCreationTime())) {
                    items.add(new StreamItem(stream, expandedCard));
                } else if (DateUtil.isYesterday(stream.getCreationTime())) {
                    streamsYesterday.add(new StreamItem(stream, expandedCard));
                } else {
                    streamsOtherDay.add(new StreamItem(stream, expandedCard));
                }
            }
            // The past-shows header appears only on the first page. A later page adds a Yesterday
            // or Today header only when the previous page's last stream was from another day, so a
            // group that runs on across pages keeps one header.
            if (streamsOtherDay.size() > 0 && isFirstPage) {
                streamsOtherDay.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(R.string.an_past_shows)));
            }
            if (streamsYesterday.size() > 0 && (isFirstPage || !DateUtil.isYesterday(lastStream.getCreationTime()))) {
                streamsYesterday.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(R.string.an_yesterday)));
            }
            if (items.size() > 0 && (isFirstPage || !DateUtil.isToday(lastStream.getCreationTime()))) {
                items.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(R.string.an_today)));
            }
            items.addAll(streamsYesterday);
            items.addAll(streamsOtherDay);
        }
        // Inserted at index 0 after the day headers are placed, so on the first page the channel
        // header sits above them.
        if (isFirstPage) {
            items.add(0, new ProgramChannelHeader(channel, expandedHeader));
        }
        // Taken from the received order, not from the regrouped item order.
        lastStream = channel.getStreams().get(channel.getStreams().size() - 1);
        return items;
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Passes -1 through unchanged. Any other base background gets a semi-transparent overlay
     * chosen by its darkness: light on dark backgrounds, dark on light ones. It reads the
     * superclass colour directly, so it sees -1 where the override below would give the default
     * content colour.
     */
    private int getDefaultHeaderBackground() {
        int backgroundColor = super.getDefaultBackgroundColor();
        return (backgroundColor == -1)
                ? backgroundColor : getContext().getResources()
                .getColor(ColorUtil.isColorDark(backgroundColor) ?
                        R.color.content_semi_transparent_bg_light : R.color.content_semi_transparent_bg_dark);
    }

    /**
     * Replaces -1 from the superclass with the default content background colour; any other value
     * passes through.
     */
    @Override
    public int getDefaultBackgroundColor() {
        int backgroundColor = super.getDefaultBackgroundColor();
        return (backgroundColor == -1) ? getContext().
                getResources().getColor(R.color.default_content_bg) : backgroundColor;
    }

    private int getAccentBackground() {
        return getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));
    }

    private int getDefaultProgressColor() {
        return ColorUtil.getComplimentColor(getAccentBackground());
    }

    /**
     * Picks white or black text by whether the header background attribute, or else the view
     * background, is dark. The content and card text defaults below follow the same rule with
     * their own attributes.
     */
    private int getDefaultHeaderTextColor() {
        return ColorUtil.isColorDark(getColorUIAttribute("channel_header_background", getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    private int getDefaultContentTextColor() {
        return ColorUtil.isColorDark(getColorUIAttribute("channel_content_text_color", getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    private int getDefaultCardTextColor() {
        return ColorUtil.isColorDark(getColorUIAttribute("channel_card_background", getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Cards share the header's default background.
     */
    private int getDefaultCardBackground() {
        return getDefaultHeaderBackground();
    }
}
