/*
 * Screen component that shows a station's programs as a tabbed ViewPager with a
 * PagerTabsIndicator. generateView builds the layout and calls loadContent. loadContent filters
 * the current channels and creates a ProgramPagerAdapter that reads them back through getChannels.
 * It also subscribes to recordings, channel updates and the programs list bus, so pages are
 * recounted or a channel view opens as events arrive. clean must be called to drop those
 * subscriptions and release the pager.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.util.List;

import rx.Subscription;

/**
 * This is the ProgramsList layout. It contains a layout with one ViewPager and its indicator
 * and manages their behaviour.
 */
public class ProgramsList extends UIComponent {


    public static final String TYPENAME = "programs_list";

    /**
     * Opened in loadContent and released in clean.
     */
    private  Subscription personalRecordingsSubscription;
    private  Subscription programsListBusSubscription;
    private Subscription channelSubscription;

    private ProgramPagerAdapter adapter;
    private ViewPager viewPager;
    private PagerTabsIndicator indicator;

    private String  type;

    private String contentType;
    private String channelId;

    private boolean showChannelAsTab;
    private boolean showSingleEntryTab;
    private boolean hideTab;
    /**
     * Filtered channels shared with the adapter; always reassigned before the adapter is created
     * or notified.
     */
    private List<Channel> channels;

    public static UIObject createUIObject(UIComponent parent, String stationId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("station_id", stationId));

        return uiObject;
    }

    public static UIObject createUIObject(UIComponent parent, String stationId, String channelId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("station_id", stationId));
        uiObject.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));

        return uiObject;
    }

    public ProgramsList(AppCompatActivity activity, UIComponent parent,
                        FragmentManager fragmentManager, UIObject privateParams,
                        UIObject publicParams) {
        super(activity, parent, fragmentManager, privateParams, publicParams);

        // channel_id picks the starting tab in setPagerPosition, and only when show_channel_as_tab
        // is on.
        channelId = getUIAttributeStringValue("channel_id", null); // optional fields
        showChannelAsTab = getUIAttributeBooleanValue("show_channel_as_tab", false);
        showSingleEntryTab = getUIAttributeBooleanValue("show_single_entry_tab", true);
        type = getUIAttributeStringValue("type", null);
        contentType = getUIAttributeStringValue("content_type", null);
    }

    /**
     * Creates the view for the programs list.
     *
     * @return the view for ProgramsList
     */
    @Override
    protected View generateView() {

        log("generateView");

        view = getLayoutInflater().inflate(R.layout.an_programs_list, null);
        // The pager is built in code and needs a unique id because its fragment pages attach by
        // container id. View.generateViewId exists only from API 17, so older devices use the Util
        // fallback.
        viewPager = new ViewPager(view.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout) view).addView(viewPager, params);

        // Looked up before loadContent so showViewPager can link it; styled afterwards in
        // setupIndicator.
        indicator = (PagerTabsIndicator) view.findViewById(R.id.indicator);

        loadContent();
        setupIndicator();

        // track analytics event
        AnalyticsManager.getInstance().trackProgramsListScreenView(getStation(), contentType);

        return view;
    }

    private void loadContent() {

        // Current channels load synchronously first, so the pager has pages before any
        // subscription fires.
        loadEntries(ChannelsManager.getInstance().getChannels(getStationId()));

        // A change in personal recordings only needs a recount, because getCount adds or drops the
        // recording tab.
        personalRecordingsSubscription =
                RecordingsManager.getInstance().getRecordingsObservable(getStationId()).subscribe(
                        val -> {

                            log("updated personal recordings");

                            if (adapter!=null)  {
                                log("adapter notify data set changed");
                                adapter.notifyDataSetChanged();
                            }
                            if (indicator != null) {
                                log("indicator notify data set changed");
                            }
                        },
                        e -> {
                            e.printStackTrace();
                        });

        programsListBusSubscription =
                ProgramsListBus.getInstance().observe().subscribe(
                event -> {
                    // Only "program_channel" events are acted on; each opens that channel's view
                    // as a child of this list.
                    if ("program_channel".equals(event.typename)) {
                        // get channel and open view
                        openView(ProgramChannelView.createUIObject(this, event.channel.getId()));
                    }
                },
                e -> {
                    e.printStackTrace();
                });

        channelSubscription = ChannelsManager.getInstance()
                .subscribeToChannels(getStationId(), channels -> {
            // Updates that arrive before showViewPager has created the adapter are dropped.
            // Otherwise the list is refiltered with the same attributes and the adapter's cached
            // count is cleared.
            if (adapter != null) {
                this.channels = filterEntries(channels);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets up the adapter for viewPager and links it to the indicator.
     */
    private void showViewPager() {

        // Needs both the filtered channels and the inflated view; without them no adapter is made,
        // and later channel updates are ignored too.
        if (channels != null && view != null) {

            log("showViewPager", channels.size());

            // channels must already hold the filtered list, because the adapter constructor reads
            // it and counts audio and video channels.
            adapter = new ProgramPagerAdapter(getFragmentManager(), this);

            viewPager.setAdapter(adapter);

            setPagerPosition();

            if (indicator != null) {
                indicator.setViewPager(viewPager);
            }

            // With a single page the indicator is hidden; a single channel is opened directly
            if (adapter.getCount() == 1) {
                log("no indicator");
                if (indicator != null) {
                    indicator.setVisibility(View.GONE);
                }
                // go directly to view without showing the indicator
                if (channels.size()==1) {
                    openView(ProgramChannelView.createUIObject(this, channels.get(0).getId()));
                }
            }
        }
    }

    private void setPagerPosition() {

        int position = 0;

        // Page 0 is the all-channels tab, so channels[i] sits at page i + 1. If channelId matches
        // channels[2], page 3 is selected; no match leaves the pager on page 0.
        if (channelId != null && showChannelAsTab) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId().equals(channelId)) {
                    position = i + 1;
                    break;
                }
            }
        }

        if (position > 0) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * We get the colors for the text and the indicator.
     */
    private void setupIndicator() {

        // Styling is skipped without text_color; cta_color defaults to it, so that one attribute
        // can colour everything.
        if (getUIAttribute("text_color") != null) {

            // We have "text_color" color
            int txtColor = getUIAttribute("text_color").getColorValue();

            // We get "cta_color" color and if we don't have we put as default "text_color" color
            int ctaColor = getColorUIAttribute("cta_color", txtColor);

            if (indicator != null) {
                indicator.setTextColor(ctaColor)
                        .setIndicatorColor(ctaColor)
                        .setDividerColor(txtColor)
                        .setIndicatorBgColor(txtColor)
                        .refresh();
            }
        }
    }

    /**
     * Loads the channel entries with the stored filter.
     *
     * @param channels the station's channels
     */
    private void loadEntries(List<Channel> channels) {
        this.channels = filterEntries(channels);

        showViewPager();
    }

    /**
     * Filters the channel entries with the stored filter.
     *
     * @param channels the station's channels
     * @return the channels to show
     */
    private List<Channel> filterEntries(List<Channel> channels) {

        // Attributes are re-read on each call, so the first load and later updates use the same
        // filter.
        List<String> filterStreams = getUIAttributeStringListValue("streams", null);
        List<String> filterHidenStreams = getUIAttributeStringListValue("hidden_streams", null);

        List<Channel> filteredChannels = ProgramsUtils.filterChannels(channels, filterStreams,
                filterHidenStreams);

        log("loadChannels " + filteredChannels.size());

        // ContentType
        ProgramsUtils.filterStreamChannels(filteredChannels, type,
                contentType, null);

        log("filteredChannels", filteredChannels.size());

        // filter only one entry
        // in case we have multiple
        if (showChannelAsTab) {
            ProgramsUtils.filterChannelsBySingleEntries(filteredChannels,
                    showSingleEntryTab);
        }

        return filteredChannels;
    }

    @Override
    public String getTitle() {

        // A configured title wins; otherwise the localized programs title is used.
        return getUIAttributeStringValue(
                "title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    /**
     * Read by ProgramPagerAdapter; null until loadEntries has run.
     */
    public List<Channel> getChannels() {
        return channels;
    }

    @Override
    public void clean() {
        // The superclass cleanup runs first. Each subscription is then released and nulled, so a
        // second clean skips it.
        super.clean();

        if (personalRecordingsSubscription != null) {
            personalRecordingsSubscription.unsubscribe();
            personalRecordingsSubscription = null;
        }
        if (programsListBusSubscription != null) {
            programsListBusSubscription.unsubscribe();
            programsListBusSubscription = null;
        }

        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
            channelSubscription = null;
        }

        if (indicator != null) {
            indicator.setViewPager(null);
            indicator = null;
        }
        if (viewPager != null) {
            try {
                // adapter.clean comes first so destroyItem may release page 0 while views are
                // removed and the adapter detached. Any exception in this block is caught and
                // ignored, and adapter is nulled either way.
                adapter.clean();
                viewPager.removeAllViews();
                viewPager.setAdapter(null);
                viewPager = null;
            } catch (Exception e) {
            }
        }
        adapter = null;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
