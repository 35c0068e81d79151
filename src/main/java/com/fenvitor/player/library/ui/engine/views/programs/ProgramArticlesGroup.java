/*
 * Fills a fixed template of article previews with a station's streams or channels and keeps them
 * current as the channel list changes. The constructor reads all configuration from UI attributes.
 * prepareView then builds one child component from the layout attribute, adds its view and
 * subscribes to the station's channels. Each channel emission, optionally narrowed to subscribed
 * topics, goes through processResults. That method filters and builds a stream or channel list,
 * then walks the child tree depth-first, handing items in order to each ArticlePreview it meets.
 * clean releases both subscriptions and the child component.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * It is used to populate multiple ArticlePreviews with Stream or Channel content
 *
 */
public class ProgramArticlesGroup extends Preview {
    public static final String TYPENAME = "program_articles_group";

    /**
     * channels always receives the filtered list in processResults and is replaced by the built
     * list when showChannel is true; streams is assigned only when showChannel is false, and
     * populateChildren prefers it whenever it is non-null.
     */
    private List<Stream> streams = null;
    private List<Channel> channels = null;

    /**
     * Position of the next item to hand to an ArticlePreview, reset to 0 before each traversal;
     * with 3 previews and 2 streams, the third preview finds index 2 out of range and is hidden.
     */
    private int streamIndex = 0;
    /**
     * Comes from the title attribute; when that is absent, processResults derives it once from the
     * first built item.
     */
    private String titleText;
    private UIObject layoutObject;
    private UIComponent childComponent;
    private Subscription subscription;
    private String type;
    private String contentType;
    private List<String> lowPriorityIds;
    private boolean sort;
    private boolean considerPositionOnSort;
    private boolean considerPosition;
    private List<String> filterStreams;
    private List<String> filterHideStreams;
    private boolean showChannel;
    private boolean showSubscribed;
    /**
     * Replaced on every channel emission while showSubscribed is set, so topic results always
     * filter the latest channel list.
     */
    Subscription topicSubscription;

    public ProgramArticlesGroup(AppCompatActivity activity, UIComponent parentNode, FragmentManager fragmentManager, UIObject uiObject, UIObject privateUiObject) {
        super(activity, parentNode, fragmentManager, uiObject, privateUiObject);
        // Missing attributes take the second argument as default: sort and position-aware sort on,
        // consider_position, show_channel and show_subscribed off, and the id lists null.
        titleText = getUIAttributeStringValue("title", null);
        layoutObject = getUIAttributeUIObjectValue("layout", null);
        type = getUIAttributeStringValue("type", null);
        contentType = getUIAttributeStringValue("content_type", null);
        lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
        sort = getUIAttributeBooleanValue("sort", true);
        considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
        considerPosition = getUIAttributeBooleanValue("consider_position", false);
        filterStreams = getUIAttributeStringListValue("streams", null);
        filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);
        showChannel = getUIAttributeBooleanValue("show_channel", false);
        showSubscribed = getUIAttributeBooleanValue("show_subscribed", false);
    }

    @Override
    protected int getLayoutViewId() {
        // The inflated layout must hold a LinearLayout with id linear, since prepareView and the
        // channel callback both look it up.
        return R.layout.an_articles_group;
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected void prepareView(View layout) {
        // layoutObject is dereferenced here, so the layout attribute is required; its typename
        // chooses the component the factory builds. loadStreams runs last because its results are
        // written into childComponent.
        LinearLayout internalLayout = (LinearLayout) layout.findViewById(R.id.linear);

        // get a single UIComponent for the displayed layout/template
        childComponent = UIComponentFactory.getUIComponent(
                layoutObject.getAttribute("typename").getValue().toString(),
                layoutObject.getParams(),
                layoutObject.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager()
        );

        // add it to the parent component
        internalLayout.addView(childComponent.getView());


        // load and populate views with streams
        loadStreams();
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    protected void onHeaderClicked() {
        // A target attribute that has a typename wins and inherits this component's params;
        // otherwise the header opens a channels view or a streams view built from this component,
        // chosen by showChannel.
        UIObject targetView = getUIAttributeUIObjectValue("target", null);

        if (targetView != null && targetView.getAttribute("typename") != null) {
            targetView.applyParentParams(this);
            openView(targetView);
        } else {
            if (showChannel) {
                // Open a new program channel view
                UIObject uiChannelProgram = ProgramChannelsView.createUIObject(this);
                openView(uiChannelProgram);
            } else {
                // Open a new streams view with the current displayed streams
                UIObject uiStreamsProgram = ProgramStreamsView.createUIObject(this);
                openView(uiStreamsProgram);
            }
        }
    }

    /**
     * The callback runs for every channel list the manager emits, so the layout is shown again
     * each time and hidden only when that emission is null or empty.
     */
    private void loadStreams() {
        // subscribe to the station's channels
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear);
                linearLayout.setVisibility(View.VISIBLE);

                if (channels != null && channels.size() != 0) {
                    if (showSubscribed) {
                        // Dropping the previous topic subscription first keeps a single topic
                        // listener, bound to the channels of the newest emission.
                        if (topicSubscription != null) {
                            topicSubscription.unsubscribe();
                        }
                        // Each topics emission keeps the channels whose id the topic collection
                        // contains, in channel order; channels A, B, C with topics {C, A} give A,
                        // C.
                        topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(topics -> {

                            // Shown again because an earlier empty topics emission may have hidden
                            // it.
                            linearLayout.setVisibility(View.VISIBLE);

                            // hide the layout and return when there are no subscribed topics
                            if (topics == null || topics.size() == 0) {
                                Log.e(TAG, "Received no topic channels");
                                linearLayout.setVisibility(View.GONE);
                                return;
                            }

                            List<Channel> topicChannels = new ArrayList<>();

                            for (Channel channel : channels) {
                                if (topics.contains(channel.getId())) {
                                    topicChannels.add(channel);
                                }
                            }
                            processResults(topicChannels);
                        });

                    } else {
                        processResults(channels);
                    }
                } else {
                    Log.e(TAG, "Received no channels");
                    linearLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    final void processResults(List<Channel> channel) {
        // The parameter holds the whole channel list; the streams and hidden_streams id lists from
        // the attributes are passed to ProgramsUtils.filterChannels before building.
        channels = ProgramsUtils.filterChannels(channel, filterStreams, filterHideStreams);
        ProgramsUtils.ProgramsBuilder streamsListBuilder = ProgramsUtils.builder(channels)
                .withShowChannel(showChannel)
                .withType(type)
                .withContentType(contentType)
                .withLowPriorityIds(lowPriorityIds)
                .withSort(sort)
                .withConsiderPosition(considerPosition)
                .withConsiderPositionOnSort(considerPositionOnSort);


        // The built list is cast raw into channels or streams according to showChannel, the same
        // flag given to the builder.
        if (showChannel) {
            channels = (List) streamsListBuilder.build();
            log("populate with", channels.size(), "channels");
        } else {
            streams = (List) streamsListBuilder.build();
            log("populate with", streams.size(), "streams");
        }

        // Reset so every emission fills the previews again from the first item.
        streamIndex = 0;
        populateChildren(childComponent);

        // A title is derived only when none was configured, from the first stream's channel name
        // or else the first channel's name; once set, later emissions keep it.
        if (titleText == null) {
            if (streams != null && streams.size() > 0) {
                titleText = streams.get(0).getChannel().getName();
                setTitle(titleText);
            } else if (channels != null && channels.size() > 0) {
                titleText = channels.get(0).getName();
                setTitle(titleText);
            }
        }
    }

    /**
     * Call setContent on every ArticlePreview UI component in the structure
     * @param node
     */
    private void populateChildren(UIComponent node) {
        // if this component is cast-able to ArticlePreview content item
        if(node instanceof ArticlePreview) {
            // A preview gets the item at streamIndex. It is hidden and set to GONE when the index
            // is past the list end, or when neither list is set.
            ArticlePreview articlePreview = (ArticlePreview) node;

            // check first what content we have to display (streams or channels)
            if (streams != null) {
                if (streamIndex < streams.size()) {

                    Stream stream = streams.get(streamIndex);
                    log("insert stream", stream.getName());
                    articlePreview.setHidden(false);
                    articlePreview.setContent(stream);
                    articlePreview.getView().setVisibility(View.VISIBLE);
                } else {
                    articlePreview.setHidden(true);
                    articlePreview.getView().setVisibility(View.GONE);
                }
           } else if (channels != null) {
                if (streamIndex < channels.size()) {

                    Channel channel = channels.get(streamIndex);
                    log("insert channel", channel.getName());
                    articlePreview.setHidden(false);
                    articlePreview.getView().setVisibility(View.VISIBLE);
                    articlePreview.setContent(channel);
                } else {
                    articlePreview.setHidden(true);
                    articlePreview.getView().setVisibility(View.GONE);
                }
            } else {
                articlePreview.setHidden(true);
                articlePreview.getView().setVisibility(View.GONE);
            }


            // Advanced for hidden previews too, so the index counts previews visited, not items
            // shown.
            streamIndex ++;
        } else {
            // or continue traversal
            if(node != null && node.getChildren() != null) {
                // Children are visited in order before onChildrenUpdated, so a container is
                // notified only after every preview beneath it has been filled or hidden.
                for(UIComponent childNode : node.getChildren()) {
                    populateChildren(childNode);
                }
            }

            // notify the component that children have been updated
            node.onChildrenUpdated();
        }
    }

    @Override
    public void clean() {
        // Both subscriptions are dropped so channel and topic emissions no longer reach the
        // callbacks; then the child component tree is cleaned and released.
        super.clean();
        if(subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }

        if(childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
