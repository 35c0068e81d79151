/*
 * A UI component that lists a station's notifications, optionally narrowed to one topic taken from
 * the "topic" attribute. generateView builds a RecyclerView with NotificationsListAdapter and
 * wires it up. Swipe-to-dismiss deletes notifications through NotificationManager, and row clicks
 * can open a topic list, mark a notification read, play a stream or open a URL. It then subscribes
 * to the station's notifications; each emission is filtered by topic and handed to the adapter,
 * which redraws the list. Building the view also records a screen view and marks the station's
 * notifications as seen, and clean() ends the subscription.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsUtil;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.SwipeableItemClickListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Display the notifications list
 */
public class NotificationsList extends UIComponent {

    public static final String TYPENAME = "notifications_list";
    /**
     * The attribute key for the topic filter. When the attribute is absent, topic is null, the
     * list shows every notification and the rows show their topic labels.
     */
    private static final String PARAM_TOPIC = "topic";

    private String topic;

    private RecyclerView recyclerView;
    private NotificationsListAdapter adapter;
    private Subscription subscription;

    public NotificationsList(AppCompatActivity parentActivity, UIComponent parentComponent, FragmentManager fragmentManager, UIObject uiObject, UIObject parentUIObject) {
        super(parentActivity, parentComponent, fragmentManager, uiObject, parentUIObject);

        // The topic is read once, in the constructor, and drives filtering, the title and whether
        // rows show topic labels.
        topic = getUIAttributeStringValue(PARAM_TOPIC);
    }

    @Override
    protected View generateView() {
        View root = getLayoutInflater().inflate(R.layout.an_notifications_list, null);

        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_notifications_list_divider));

        // Rows show topic labels only in the unfiltered list, because in a topic list every entry
        // already belongs to the same topic.
        adapter = new NotificationsListAdapter(getLayoutInflater(), getStation(), topic == null);
        recyclerView.setAdapter(adapter);

        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener = new SwipeToDismissTouchListener<>(
                new RecyclerViewAdapter(recyclerView),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {
                        // The notification is removed by id. The adapter returns -1 for a position
                        // past the end of its list instead of throwing.
                        NotificationManager.getInstance().removeNotification(adapter.getItemId(position));
                    }

                    @Override
                    public void onPendingDismiss(RecyclerViewAdapter view, int position) {
                    }
                });
        // The pending-dismiss delay is set to 3000 on the swipe listener. The row's delete and
        // undo views, handled in the click listener below, commit or cancel a pending dismiss.
        touchListener.setDismissDelay(3000);
        recyclerView.setOnTouchListener(touchListener);
        // The scroll listener comes from the same touch listener so that scrolling and swiping are
        // coordinated, and it is cast to the RecyclerView listener type.
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());

        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getContext(),
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Log.d(TAG, "onItemClick");
                                // The delete and undo views inside a row only act on the pending
                                // swipe-dismiss. They do not open or mark the notification.
                                if (view.getId() == R.id.delete) {
                                    Log.d(TAG, "delete");
                                    touchListener.processPendingDismisses();
                                } else if (view.getId() == R.id.undo) {
                                    Log.d(TAG, "undo");
                                    touchListener.undoPendingDismiss();
                                } else {

                                    // A clicked view with a tag opens this component again
                                    // filtered to that topic. The adapter tags topic labels with
                                    // the topic id. The code then still goes on to mark the
                                    // notification read and handle its message.
                                    if (view.getTag() != null) {
                                        String topicId = view.getTag().toString();
                                        openView(createUIObject(NotificationsList.this, topicId));
                                    }

                                    Notification n = adapter.getItem(position);
                                    // Only unread notifications are marked read, which avoids a
                                    // redundant write.
                                    if (!n.isRead()) {
                                        Log.d(TAG, "mark as read");
                                        NotificationManager.getInstance().markNotificationAsAread(n.getId());
                                    }

                                    if (n.getMessage() != null) {
                                        // A "stream" resource plays the stream only if
                                        // ChannelsManager knows its id. Any other resource type
                                        // opens the first URL that StringUtil finds in the message
                                        // in the in-app WebView component, and nothing happens if
                                        // no URL is found.
                                        if("stream".equals(n.getResourceType())) { // TODO: constants
                                            Stream stream = ChannelsManager.getInstance().getStream(n.getResourceId());
                                            if(stream != null) PlayerManager.getInstance().play(stream);
                                        } else {
                                            String url = StringUtil.getUrl(n.getMessage());
                                            if (url != null) {
                                                Log.d(TAG, "open url " + url);
                                                openView(WebView.createUIObject(NotificationsList.this, url));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                )
        );

        // subscribe to the station notifications, filtered by topic if one is set
        subscription = NotificationManager.getInstance().subscribeToStationNotifications(getStationId(), new Action1<RealmResults<Notification>>() {
            @Override
            public void call(RealmResults<Notification> notifications) {
                Log.d(TAG, "got " + notifications.size() + " notifications");
                List<Notification> listNotifications = new ArrayList<>();
                if (topic != null) {
                    for (Notification notification : notifications) {
                        if (notification.getTopicIds() != null && notification.getTopicIds().contains(topic))
                            listNotifications.add(notification);
                    }
                } else {
                    listNotifications.addAll(notifications);
                }

                // The filtered list replaces the adapter's whole list and triggers a full redraw.
                adapter.setNotifications(listNotifications);
            }
        });

        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.ScreenName.notifications_list);

        // mark all as seen
        NotificationManager.getInstance().markStationNotificationsAsSeen(getStationId());

        return root;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public String getTitle() {
        // The title is the generic notifications string when the list is unfiltered, and the
        // topic's name from the station when a topic is set.
        if (topic == null) {
            return StringsManager.getInstance().getString(R.string.an_notifications);
        } else {
            return TopicsUtil.getNotificationTopic(getStation(), topic).getName();
        }
    }

    /**
     * Builds a UI object without a topic attribute, so the opened list is unfiltered.
     */
    public static UIObject createUIObject(UIComponent parentView, boolean isFeed) {
        return new UIObject(TYPENAME, parentView);
    }

    /**
     * Used by topic-label clicks to open a list restricted to one topic id.
     */
    private static UIObject createUIObject(UIComponent parentView, String topic) {
        final UIObject uiObject = new UIObject(TYPENAME, parentView);
        uiObject.getParams().addAttribute(new UIAttribute(PARAM_TOPIC, topic));

        return uiObject;
    }

    @Override
    public View getActionView(int tintColor) {
        // The action view's settings icon is tinted with the caller's color and opens the
        // notification settings for this station.
        View actionView = getLayoutInflater().inflate(R.layout.an_notifications_list_action, null);

        ImageView settings = (ImageView) actionView.findViewById(R.id.settings);
        settings.setColorFilter(tintColor);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openView(NotificationsSettingsView.createUIObject(NotificationsList.this, getStationId()));
            }
        });

        return actionView;
    }

    @Override
    public void clean() {
        super.clean();

        // The null check covers clean running before generateView has subscribed or running twice.
        // Unsubscribing stops further emissions from reaching the adapter.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
