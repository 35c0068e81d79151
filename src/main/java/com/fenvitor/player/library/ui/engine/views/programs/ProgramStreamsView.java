/*
 * Shows a list of a station's streams. The streams come from its channels, which can be narrowed
 * to subscribed topics, filtered by id, and then either sorted or concatenated. loadArticles posts
 * a channel subscription onto the handler. Each channel emission goes to processResults either
 * directly or after a topic lookup. Both subscriptions live in fields so clean can cancel them.
 * The title comes from configuration or, failing that, from the first stream's channel.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;

public class ProgramStreamsView extends ArticlesList {

    public static final String TYPENAME = "program_streams";

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    /**
     * Restricts the view to a single channel id and turns sorting off, so that channel's streams
     * keep their own order.
     */
    public static UIObject createUIObjectForChannel(UIComponent parent, String channelId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(
                new UIAttribute("streams", Arrays.asList(channelId)));
        uiObject.getPrivateParams().addAttribute(new UIAttribute("sort", false));

        return uiObject;
    }

    /**
     * Bound to the looper of the thread that constructs the view; loadArticles posts its work
     * here.
     */
    private Handler handler = new Handler();

    private String type;
    private String contentType;
    private boolean considerPositionOnSort;
    private boolean sort;
    private List<String> lowPriorityIds;
    private List<String> filterStreams;
    private List<String> filterHideStreams;


    private  boolean showSubscribed; //subscription-gated
    private  String  title;

    private Subscription subscription;
    private Subscription topicSubscription;


    public ProgramStreamsView(AppCompatActivity activity, UIComponent parent,
                              FragmentManager fragmentManager, UIObject privateParams,
                              UIObject publicParams) {

        super(activity, parent, fragmentManager, privateParams, publicParams);

        type = getUIAttributeStringValue("type", null);
        contentType = getUIAttributeStringValue("content_type", null);
        lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
        sort = getUIAttributeBooleanValue("sort", true);
        considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);

        filterStreams = getUIAttributeStringListValue("streams", null);

        filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);

        title = getUIAttributeStringValue("title", null);

        // Defaults to false, so narrowing to subscribed topics happens only when it is configured.
        this.showSubscribed = getUIAttributeBooleanValue("show_subscribed", false);

        log("filterStreams="+ filterStreams);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Only a configured title is applied here; otherwise processResults derives one once
        // streams arrive.
        if (title!=null) {
            setTitle(title);
        }
    }


    @Override
    public void clean() {
        super.clean();
        // Each field is nulled after unsubscribing, so a second clean call does nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected void loadArticles() {
         // Posting with zero delay moves the subscription to a later pass of the looper rather
         // than running it inside loadArticles; the field is assigned only when the posted
         // runnable runs.
         handler.postDelayed(() ->
                 subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), channels -> {

                     if (showSubscribed) {
                         // Every channel emission replaces the earlier topic subscription, so
                         // topics are only ever matched against the newest channel list.
                         if (topicSubscription != null) {
                             topicSubscription.unsubscribe();
                         }
                         topicSubscription = TopicsManager.getInstance().getSubscribedTopics()
                                 .subscribe(topics -> {
                                     // Topics are compared with channel ids, e.g. topics [a] with
                                     // channels a and b keeps only channel a.
                                     if (topics != null && topics.size() != 0) {
                                         // keep only the channels of subscribed topics
                                         List<Channel> filteredChannels = new ArrayList<>();
                                         for (Channel c : channels) {
                                             if (topics.contains(c.getId())) {
                                                 filteredChannels.add(c);
                                             }
                                         }

                                         processResults(filteredChannels);
                                     }
                                     else {
                                     // A null or empty topic list produces an empty result rather
                                     // than falling back to all channels.
                                     Log.e(TAG, "Received no topic channels");
                                     processResults(new ArrayList<Channel>());
                                     }
                                 });
                     } else {
                         processResults(channels);
                     }
         }), 0L);
    }


    /**
     * Channels are filtered by the configured shown and hidden ids before any streams are
     * collected.
     */
    final void processResults(List<Channel> channels) {
        // filter channels
        List<Channel> filteredChannels =
                ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams);

        List<Stream> entries = new ArrayList<>();

        // With sorting on, type, content type, low-priority ids and position all go to
        // ProgramsUtils. With it off, streams are concatenated in channel order, e.g. A[a1,a2] and
        // B[b1] give [a1,a2,b1].
        if (sort) {
            entries = ProgramsUtils.filterAndSortStreams(filteredChannels, type, contentType,
                    lowPriorityIds,
                    considerPositionOnSort);
        } else {
            // items are built with the streams returned from filtered channels
            for (Channel channel : filteredChannels) {
                entries.addAll(channel.getStreams());
            }
        }

        // The title field stays null, so each new result can reset the title to the first stream's
        // channel name; an empty result leaves the title unchanged.
        if (title == null && !entries.isEmpty()) {
            setTitle(entries.get(0).getChannel().getName());
        }

        log("populate with", entries.size(), "items");

        // Hands the final list to the base class for display.
        onArticlesLoaded(entries);
    }

}
