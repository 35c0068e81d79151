/*
 * Shows a station's channels as an article list, configured by UI attributes that the constructor
 * reads once. loadArticles subscribes to the station's channel updates. Each emitted list either
 * goes straight to processResults or, when show_subscribed is set, is first narrowed to the
 * channels whose id is among the subscribed topic ids. processResults applies the stream filters,
 * optionally sorts by stream and reduces the result back to one entry per channel, then hands the
 * list to onArticlesLoaded. clean cancels both subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Displays the station's program channels as an articles list
 *
 */
public class ProgramChannelsView extends ArticlesList {

    /**
     * Type key shared by createUIObject and getTYPENAME.
     */
    public static final String TYPENAME = "program_channels";

    private String type;
    private String contentType;
    private List<String> lowPriorityIds;
    private boolean sort;
    private boolean considerPositionOnSort;
    private List<String> filterStreams;
    private List<String> filterHideStreams;
    private String title;
    boolean showSubscribed;
    /**
     * Channel-update subscription, started by loadArticles and cancelled by clean.
     */
    private Subscription subscription;
    /**
     * Replaced on every channel emission, so at most one topic subscription is live at a time.
     */
    private Subscription topicSubscription;

    /**
     * Factory method; creates a UIObject for this component
     */
    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

   public ProgramChannelsView(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager,
                              UIObject definition, UIObject currentState) {
        super(context, parentComponent, fragmentManager, definition, currentState);

       // A null default means the attribute is absent; the list and string filters then pass null
       // on to ProgramsUtils.
       type = getUIAttributeStringValue("type", null);
       contentType = getUIAttributeStringValue("content_type", null);
       lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
       // Sorting is on unless the definition turns it off.
       sort = getUIAttributeBooleanValue("sort", true);
       considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
       filterStreams = getUIAttributeStringListValue("streams", null);
       filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);
       title = getUIAttributeStringValue("title", null);
       showSubscribed = getUIAttributeBooleanValue("show_subscribed", false);
    }

    @Override protected void onViewCreated() {
       super.onViewCreated();
       // A configured title is set once here; otherwise processResults sets the default title each
       // time results arrive.
       if (title != null) {
            setTitle(title);
        }
    }

    @Override
    protected void loadArticles() {
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(final List<Channel> channels) {
                if (showSubscribed) {
                    // Cancelling the previous topic subscription stops an older callback from
                    // filtering a stale channel list captured by an earlier emission.
                    if (topicSubscription != null) {
                        topicSubscription.unsubscribe();
                    }
                    topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> subscribedTopicIds) {
                            // No subscribed topics yields an empty list rather than all channels.
                            if (subscribedTopicIds == null || subscribedTopicIds.size() == 0) {
                                Log.e(TAG, "Received no topic channels");
                                processResults(new ArrayList<Channel>());
                                return;
                            }
                            List<Channel> topicChannels = new ArrayList<Channel>();
                            for (Channel channel : channels) {
                                // A channel is kept when its id matches a subscribed topic id.
                                if (subscribedTopicIds.contains(channel.getId())) {
                                    topicChannels.add(channel);
                                }
                            }
                            processResults(topicChannels);
                        }
                    });
                } else {
                    processResults(channels);
                }
            }
        });
    }

   final void processResults(List<Channel> channels) {
        // Applies the include and hide stream lists before any sorting.
        List<Channel> filteredStreams = ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams);
        if (sort) {
            List<Stream> sortedStreams = ProgramsUtils.filterAndSortStreams(filteredStreams, type, contentType, lowPriorityIds, considerPositionOnSort);
            List<String> channelIds = new ArrayList<>();
            // The filtered list is reused as the output: it is emptied, then refilled in
            // sorted-stream order.
            filteredStreams.clear();
            for (Stream stream: sortedStreams) {
                // Deduplicates by channel id, so a channel appears once, at the position of its
                // first sorted stream; for example, streams A1, B1, A2 give channels A, B.
                if (!channelIds.contains(stream.getChannel().getId())) {
                    filteredStreams.add(stream.getChannel());
                    channelIds.add(stream.getChannel().getId());
                }
            }
        } else {
            // Without sorting, the filtered channel order is kept and the result passed to
            // onArticlesLoaded is this same list.
            ProgramsUtils.filterStreamChannels(filteredStreams, type, contentType, lowPriorityIds);
        }

        if (title == null) {
            setTitle(StringsManager.getInstance().getString(R.string.an_programs_title));
        }
        log("populate with", filteredStreams.size(), "items");
        onArticlesLoaded(filteredStreams);

    }

    @Override
    public void clean() {
        super.clean();
        // Nulling after unsubscribe makes a repeated clean do nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
    }

    @Override public String getTYPENAME() {
        return TYPENAME;
    }
}
