/*
 * Shows notification settings as one flat RecyclerView list and turns taps on its rows into
 * notification and topic subscription changes. generateView wires five Rx subscriptions: the
 * per-station notification status and a zip of subscribed topics with the station's news
 * categories both feed updateList, while three SettingsEventBus streams route row clicks to the
 * two toggle handlers. updateList rebuilds every row from notificationByStations and
 * mapPressNotifications whenever either source emits, so those two fields are the state shared
 * between the callbacks. clean unsubscribes all five streams before handing over to the parent's
 * cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsEventBus;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItemAdapter;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class NotificationsSettingsView extends UIComponent {

    /**
     * Key under which createUIObject stores the station id and from which the stationId field
     * reads it back.
     */
    private static final String PARAM_NOTTIFICATION_STATION = "notification_station_id";
    public static final String TYPENAME = "settings_notifications";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private Subscription subscriptionNotification;
    private Subscription subscriptionTopic;
    private Subscription subscriptionPress;
    private Subscription subscriptionStatusNotification;
    private Subscription subscriptionStatusTopic;
    /**
     * Latest per-station status list delivered by NotificationManager; updateList builds one group
     * of rows per entry.
     */
    private List<NotificationByStation> notificationByStations;
    /**
     * Optional filter: when null, updateList shows every favourite station that has a status
     * entry, otherwise only the station with this id.
     */
    private String stationId = getUIAttributeStringValue(PARAM_NOTTIFICATION_STATION, null);
    /**
     * Press topics per station id, filled by the zip callback under getStationId(); updateList
     * appends them only for a station whose id is a key here.
     */
    private Map<String, List<PressTopic>> mapPressNotifications = new HashMap<>();
    /**
     * Created on the first updateList call and reused afterwards, so later rebuilds only swap the
     * items instead of attaching a new adapter.
     */
    private SettingsItemAdapter settingsItemAdapter;

    public NotificationsSettingsView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager,
                                     UIObject uiObject, UIObject focusedChild) {
        super(activity, parent, fragmentManager, uiObject, focusedChild);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_settings_notifications, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.isAutoMeasureEnabled();
        recyclerView.setLayoutManager(linearLayoutManager);

        // Each status emission replaces the whole list and triggers a full rebuild of the rows.
        subscriptionStatusNotification = NotificationManager
                .getInstance().subscribeToNotificationsStatus(new Action1<List<NotificationByStation>>() {
                    @Override
                    public void call(List<NotificationByStation> notificationByStations) {
                        NotificationsSettingsView.this.notificationByStations = notificationByStations;
                        updateList();
                    }
                });

        // zip pairs the subscribed topic ids with the categories of the current station's news
        // source, so the callback runs only once both have emitted and receives one value from
        // each.
        subscriptionStatusTopic = TopicsManager
                .getInstance().getSubscribedTopics().zipWith(
                        PressManager.getInstance().getNewsCategories(getStation().getNewsSource()),
                        new Func2<List<String>, List<NewsPostCategory>, Object>() {
                            @Override
                            public Object call(List<String> strings, List<NewsPostCategory> postCategories) {
                                // Only categories that carry a notification topic id become press
                                // topics, each marked active when its id is among the subscribed
                                // ones; e.g. categories Sport (topic "t1") and Weather (no topic)
                                // with subscribed ["t1"] give a single active Sport entry.
                                List<PressTopic> pressTopicList = new ArrayList<>();
                                for (NewsPostCategory postCategory : postCategories) {
                                    if (postCategory.getNotificationTopicId() != null) {
                                        PressTopic pressTopic = new PressTopic();
                                        pressTopic.setName(postCategory.getName());
                                        pressTopic.setTopicId(postCategory.getNotificationTopicId());
                                        pressTopic.setActive(strings.contains(postCategory.getNotificationTopicId()));
                                        pressTopicList.add(pressTopic);
                                    }
                                }
                                mapPressNotifications.put(getStationId(), pressTopicList);
                                // The returned value is ignored; the emission only tells the
                                // subscriber below to rebuild the list.
                                return null;
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // observeOn(mainThread) above makes this rebuild, which touches the RecyclerView
                // adapter, run on the main thread.
                updateList();

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Each bus stream is filtered by item class, observed on the main thread, and reports
        // errors only to the stack trace.
        subscriptionNotification = SettingsEventBus
                .getInstance()
                .observeEvents(NotificationsSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SettingsItem>() {
                    @Override
                    public void call(SettingsItem settingsItem) {
                        notificationSettingsItemClicked((NotificationsSettingsItem) settingsItem);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptionTopic = SettingsEventBus
                .getInstance()
                .observeEvents(TopicsSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicsSettingsItem>() {
                    @Override
                    public void call(TopicsSettingsItem topicsSettingsItem) {
                        topicsSettingsItemClicked(topicsSettingsItem.getNotificationTopic().getId());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptionPress = SettingsEventBus
                .getInstance()
                .observeEvents(PressSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PressSettingsItem>() {
                    @Override
                    public void call(PressSettingsItem pressSettingsItem) {
                        // Press rows carry their id in getTopicId where station topic rows use
                        // getId; both lead to the same toggle.
                        topicsSettingsItemClicked(pressSettingsItem.getNotificationTopic().getTopicId());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        return view;
    }

    /**
     * Rebuilds all rows from scratch: for each status entry whose station is known to
     * StationManager, matches stationId when one is set and is a favourite, it adds the station
     * switch, then one row per station notification topic, then the station's press topics.
     */
    private void updateList() {
        List<SettingsItem> settingsItems = new ArrayList<>();
        for (NotificationByStation notificationByStation : notificationByStations) {
            Station station = StationManager.getInstance().getStation(notificationByStation.getStationId());

            if (station != null && (stationId == null || stationId.equals(station.getId())) && isFavourite(station.getId())) {
                settingsItems.add(new NotificationsSettingsItem(notificationByStation));
                if (station.getNotificationTopics() != null) {
                    for (NotificationTopic notificationTopic : station.getNotificationTopics()) {
                        // Station topic rows are enabled only while notifications for that station
                        // are switched on.
                        settingsItems.add(new TopicsSettingsItem(notificationTopic, BooleanUtil.getBooleanValue(notificationByStation.getEnabled())));
                    }
                }
                if (mapPressNotifications.containsKey(station.getId())) {
                    for (PressTopic pressTopic : mapPressNotifications.get(station.getId())) {
                        // Press rows take their enabled flag from the active value captured when
                        // the zip callback ran, not from the station's status.
                        settingsItems.add(new PressSettingsItem(pressTopic, pressTopic.isActive()));
                    }
                }
            }
        }
        if (settingsItemAdapter == null) {
            settingsItemAdapter = new SettingsItemAdapter(settingsItems);
            recyclerView.setAdapter(settingsItemAdapter);
        } else {
            settingsItemAdapter.setSettingsItems(settingsItems);
        }
    }

    /**
     * Flips the subscription for a topic id based on the current value of its TopicsManager
     * subject: a subscribed topic is unsubscribed and an unsubscribed one is subscribed.
     */
    private void topicsSettingsItemClicked(String topic) {
        if(TopicsManager.getInstance().getTopicSubject(topic).getValue()){
            TopicsManager.getInstance().unsubscribe(topic, null);
        }else{
            TopicsManager.getInstance().subscribe(topic, null);
        }

    }

    /**
     * Unsubscribes and nulls all five streams first, so no later status or click event reaches
     * updateList or the handlers, then runs the parent's cleanup.
     */
    @Override
    public void clean() {

        if (subscriptionNotification != null) {
            subscriptionNotification.unsubscribe();
            subscriptionNotification = null;
        }
        if (subscriptionTopic != null) {
            subscriptionTopic.unsubscribe();
            subscriptionTopic = null;
        }
        if (subscriptionPress != null) {
            subscriptionPress.unsubscribe();
            subscriptionPress = null;
        }
        if (subscriptionStatusNotification != null) {
            subscriptionStatusNotification.unsubscribe();
            subscriptionStatusNotification = null;
        }
        if (subscriptionStatusTopic != null) {
            subscriptionStatusTopic.unsubscribe();
            subscriptionStatusTopic = null;
        }

        super.clean();
    }

    /**
     * Requests the opposite of the station's current enabled flag, reporting it to analytics
     * first; the list is not rebuilt here but only when the status subscription next emits.
     */
    private void notificationSettingsItemClicked(NotificationsSettingsItem item) {
        Log.d(TAG, "item clicked" + item.getPrimaryText());
        boolean status = !BooleanUtil.getBooleanValue(item.getNotificationByStation().getEnabled());
        AnalyticsManager.getInstance().trackNotificationStatusChange(status);
        NotificationManager.getInstance().setNotificationStatus(item.getNotificationByStation().getStationId(), status);
    }

    /**
     * Builds the UIObject for this view type, storing the given station id as a private attribute
     * that the stationId field later reads under the same key.
     */
    public static UIObject createUIObject(UIComponent parent, String id) {
        UIObject uiObject = new UIObject(NotificationsSettingsView.TYPENAME, parent);

        // add station id param
        uiObject.getPrivateParams().addAttribute(new UIAttribute(PARAM_NOTTIFICATION_STATION, id));

        return uiObject;
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_notifications_settings);
    }

    @Override
    public String getTYPENAME() {
        return NotificationsSettingsView.TYPENAME;
    }

    /**
     * In directory mode favourites come from RealmStationManager; otherwise every station counts
     * as a favourite, so this check in updateList passes them all.
     */
    private boolean isFavourite(String id) {
        if (ApplicationManager.getInstance().isDirectory()) {
            return RealmStationManager.getInstance().isFavourite(id);
        } else {
            return true;
        }
    }
}
