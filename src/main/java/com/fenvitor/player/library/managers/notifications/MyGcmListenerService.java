/*
 * Handles incoming GCM push messages and turns them into data refreshes, stored records or system
 * notifications. onMessageReceived reads the message Bundle and first switches on its "resource"
 * value to refresh the news managers. It then switches on "type": notification-like types become a
 * Notification that may be stored and is shown through showNotification. A "news" message is
 * parsed into a NewsPost and shown with custom layouts once its image has loaded. Resource-update
 * messages refresh channels, press, phones or ads, and "chat" messages add a parsed ChatComment.
 * Any exception is logged and the message is dropped.
 */
package com.fenvitor.player.library.managers.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateEvent;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Date;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = MyGcmListenerService.class.getSimpleName();
    /**
     * Matched against the message's "resource" value in the first switch of onMessageReceived.
     */
    private static final String RESOURCE_SMART_NEWS = "smart-news";
    private static final String RESOURCE_SOCIAL_NEWS = "social-news";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            Log.d(TAG, "onMessageReceived from=" + from + " data=" + data);

            // Unknown JSON properties are ignored, so extra payload fields do not make the
            // NewsPost or ChatComment parsing fail; the inclusion setting only affects writing
            // JSON, which this class never does.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // Defaults to "" so the equals calls below do not throw on a message without a type.
            String type = data.getString("type", "");

            // The "" default matters: a switch on a null String throws, while "" simply matches no
            // case.
            String resource = data.getString("resource", "");
            // Runs for every message whatever its type, so a message can refresh these managers
            // and still go through one of the type branches below.
            switch(resource) {
                case RESOURCE_SMART_NEWS:
                    // Manager singletons may not exist yet, and in that case the refresh is
                    // skipped.
                    if (SmartNewsManager.getInstance() != null) {
                        String uid = data.getString("uid");
                        SmartNewsManager.getInstance().updateNews(uid);
                    }
                    break;

                case RESOURCE_SOCIAL_NEWS:
                    String label = data.getString("value", "");
                    String uid = data.getString("uid", "");
                    Source source = new Source();
                    source.setId(label);
                    // The source's type comes from the message's "type" value, its id from "value"
                    // and its station from "uid".
                    source.setType(Source.SourceType.getValue(type));
                    source.setStationId(uid);

                    if (NewsManager.getInstance() != null) {
                        NewsManager.getInstance().updateNews(source);
                    }

                    if (SmartNewsManager.getInstance() != null) {
                        SmartNewsManager.getInstance().updateNews(uid);
                    }
                    break;
            }

            // Only these three types build a notification; "channelSubscription" is matched
            // case-insensitively, the other two exactly.
            if (type.equals("notification") || type.equals("engagement") || type.equalsIgnoreCase("channelSubscription")) {
                Notification notif = new Notification();
                notif.setDate(new Date());
                notif.setMessage(data.getString("payload"));
                notif.setStationId(data.getString("uid"));
                // The current time in milliseconds is the record's id, its Realm primary key, and,
                // cast to int, the system notification and PendingIntent id, so two messages in
                // the same millisecond share an id.
                notif.setId(System.currentTimeMillis());
                notif.setRead(false);
                notif.setTopics(data.getString("topics"));
                notif.setResourceId(data.getString("resourceId"));
                notif.setResourceType(data.getString("resourceType"));
                // The message's "id" becomes uId, which showNotification passes to the activity as
                // the notification id.
                notif.setuId(data.getString("id"));

                // A missing or empty payload drops the message completely: nothing is stored or
                // shown.
                if (notif.getMessage() == null || notif.getMessage().isEmpty()) {
                    return;
                }

                // Only plain "notification" messages are saved to the list; "engagement" and
                // "channelSubscription" are only displayed. The manager is created on demand with
                // the application context.
                if (type.equals("notification")) {
                    if (NotificationManager.getInstance() == null) {
                        NotificationManager.initialize(getApplicationContext());
                    }
                    NotificationManager.getInstance().addNotification(notif);
                }
                showNotification(notif);
            } else if(data.getString("type").equals("news")) {
                Log.d(TAG, "news article");

                // The "post" value must be NewsPost JSON; the message's "sourceId" and "id" travel
                // with it into the notification's intent.
                NewsPost newsPost = objectMapper.readValue(data.getString("post"), NewsPost.class);
                showArticleNotification(data.getString("sourceId"), newsPost, data.getString("id"));
            }
            else if(data.getString("type", "").equals("player-resource-update")){
                // Switches on the same resource value as the first switch, but with another set of
                // cases.
                switch (resource) {
                    case "channels":
                        if (ChannelsManager.getInstance() != null) {
                            String uid = data.getString("uid");
                            ChannelsManager.getInstance().updateChannels(uid);
                        }
                        break;
                    case "news":
                        if(PressManager.getInstance() != null) {
                            String sourceId = data.getString("sourceId", "");
                            if(!TextUtils.isEmpty(sourceId)) {
                                Log.d(TAG, "Received silent push notifications for sourceId=" + sourceId);
                                PressManager.getInstance().updateBySource(sourceId);
                            }
                        }
                        break;
                    case "phones":
                        if (StationManager.getInstance() != null) {
                            String uid = data.getString("uid");
                            String phone = data.getString("phone");
                            // The phone number sent for this uid is handed to CTLManager.
                            CTLManager.getInstance().setPhone(uid, phone);
                        }
                        break;
                    case "ads":
                        if (AdsManager.getInstance() != null) {
                            String adAction = data.getString("action");
                            // The ad action string is published as an event on the ad-state bus.
                            UpdateAdStateBus.getInstance().post(new UpdateAdStateEvent(adAction));
                        }
                }

            } else if(data.getString("type", "").equals("chat")) {
                // strip the two leading and two trailing characters around the topic id
                String topicId = data.getString("topics").substring(2,data.getString("topics").length()-2);
                // For example, topics ["42"] gives 42; a value shorter than four characters makes
                // substring throw, and the catch below drops the message.
                Log.d(TAG, "topicid=" + topicId);
                Log.d(TAG, "comment=" + data.getString("comment"));
                ChatComment chatMessage = objectMapper.readValue(data.getString("comment"), ChatComment.class);
                ChatManager.addChatComment(topicId, chatMessage);
            }
        } catch (Exception e) {
            // Effects already applied before the failure, such as a manager refresh in the first
            // switch, are not undone.
            Log.e(TAG, "Exception occurred when handling received message", e);
        }
    }

    /**
     * Posts a tap-to-open notification for a stored or displayed push message, sending the user
     * into SingleScreenActivity with whatever target the message names.
     */
    private void showNotification(Notification notif) {
        Log.d(TAG, "showNotification " + notif);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(this);

        Intent intent = new Intent(this, SingleScreenActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing SingleScreenActivity at the top of the task
        // gets this intent through onNewIntent instead of a new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra(SingleScreenActivity.KEY_STATION_ID, notif.getStationId());
        intent.putExtra(SingleScreenActivity.KEY_NOTIFICATION_ID, notif.getuId());

        // "stream" is matched exactly and "channel" case-insensitively; any other resource type
        // falls back to a link found in the message text, and no link means no target extra.
        if("stream".equals(notif.getResourceType())){
            intent.putExtra(SingleScreenActivity.KEY_STREAM_ID, notif.getResourceId());
        }
        else if("channel".equalsIgnoreCase(notif.getResourceType())){
            intent.putExtra(SingleScreenActivity.KEY_CHANNEL_ID, notif.getResourceId());
        }
        else{
            String url = StringUtil.getUrl(notif.getMessage());
            if(null != url){
                intent.putExtra(SingleScreenActivity.KEY_URL, url);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the manifest-declared parent activities, so pressing Back from the opened screen
        // goes up through them instead of leaving the app.
        stackBuilder.addParentStack(SingleScreenActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder
                .getPendingIntent((int) notif.getId(), PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8 and later the notification only appears if a channel with this id has been
        // created.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.cfg_push_channel_info))
                .setSmallIcon(getSmallIcon())
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notif.getMessage()))
                .setContentText(notif.getMessage())
                .setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);
        android.app.Notification notification = mBuilder.build();
        mNotificationManager.notify((int) notif.getId(), notification);
    }

    /**
     * Shows a news article with custom collapsed and expanded layouts that share the same title,
     * description and app name.
     */
    private void showArticleNotification(String sourceId, NewsPost newsPost, String notificationId) {
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.an_push_notification_article);
        RemoteViews bigViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.an_push_notification_article_big);

        views.setTextViewText(R.id.article_title, newsPost.getTitle());
        views.setTextViewText(R.id.article_description, newsPost.getDescription());
        views.setTextViewText(R.id.app_name, getString(R.string.app_name));

        bigViews.setTextViewText(R.id.article_title, newsPost.getTitle());
        bigViews.setTextViewText(R.id.article_description, newsPost.getDescription());
        bigViews.setTextViewText(R.id.app_name, getString(R.string.app_name));

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, getString(R.string.cfg_push_channel_info))
                        .setSmallIcon(getSmallIcon())
                        .setCustomBigContentView(bigViews)
                        .setCustomContentView(views)
                .setAutoCancel(true);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(this);

        Intent intent = new Intent(this, SingleScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The article id, source id, first view and notification id tell SingleScreenActivity
        // which article to open and from which list.
        intent.putExtra(SingleScreenActivity.KEY_ARTICLE_ID, newsPost.getId());

        intent.putExtra(SingleScreenActivity.KEY_SOURCE_ID, sourceId);
        intent.putExtra(SingleScreenActivity.KEY_FIRST_VIEW, "notifications_list");
        intent.putExtra(SingleScreenActivity.KEY_NOTIFICATION_ID, notificationId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SingleScreenActivity.class);
        stackBuilder.addNextIntent(intent);
        mBuilder.setContentIntent(stackBuilder
                .getPendingIntent(newsPost.getId().hashCode(), PendingIntent.FLAG_UPDATE_CURRENT));

        android.app.Notification notification = mBuilder.build();
        // the notification is only posted once the article image has been loaded
        new Handler(Looper.getMainLooper()).post(() -> {
            // Glide has to start loads from the main thread, and this service callback may run on
            // another thread, so the load is posted to the main looper.
            SimpleTarget<Bitmap> simpleTarget = GlideManager.getGlideAsBitmap(getApplicationContext(), newsPost.getImage()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    // The bitmap goes into both layouts so the collapsed and expanded views show
                    // the same picture.
                    views.setImageViewBitmap(R.id.article_image, resource);
                    bigViews.setImageViewBitmap(R.id.article_image, resource);
                    mNotificationManager.notify(newsPost.getId().hashCode(), notification);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // no image (or a broken one): the article is posted without its picture
                    mNotificationManager.notify(newsPost.getId().hashCode(), notification);
                }
            });
        });
    }

    /**
     * From Lollipop on, the platform draws small icons as a single-colour silhouette, so a
     * dedicated notification drawable is used; older versions get the launcher icon.
     */
    private int getSmallIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.p_u_notification : R.mipmap.ic_launcher;
    }
}
