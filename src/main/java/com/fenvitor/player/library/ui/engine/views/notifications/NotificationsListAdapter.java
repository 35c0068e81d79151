/*
 * Binds Notification entries to RecyclerView rows, each with an HTML-rendered message, a relative
 * date, bold text while unread and, optionally, a row of topic labels. NotificationsList replaces
 * the whole list through setNotifications on each subscription emission. Its swipe and click
 * handlers read rows back through getItemId and getItem. Topic labels carry their topic id as a
 * view tag, which the list's click handler uses to open a topic-filtered list.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.topics.TopicsUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

import java.util.LinkedList;
import java.util.List;

/**
 * Notifications list adapter
 */
public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.ViewHolder> {
    private static final String TAG = NotificationsListAdapter.class.getSimpleName();

    private Station station;
    private LayoutInflater layoutInflater;
    /**
     * Starts as an empty list, so the count is 0 until the first setNotifications call. After that
     * the adapter holds whatever list it was given.
     */
    private List<Notification> notifications = new LinkedList<>();

    /**
     * Chosen by the caller. NotificationsList passes true only when it is not filtering by topic.
     */
    private boolean showTopic;

    public NotificationsListAdapter(LayoutInflater layoutInflater, Station station, boolean showTopic) {
        this.layoutInflater = layoutInflater;
        this.station = station;
        this.showTopic = showTopic;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.an_notifications_list_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(station, notifications.get(position));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * A position past the end returns -1 instead of throwing. For example, with 3 items, position
     * 3 gives -1.
     */
    public long getItemId(int position) {
        if (position < notifications.size()) {
            return notifications.get(position).getId();
        }

        return -1;
    }

    public Notification getItem(int position) {
        return notifications.get(position);
    }

    /**
     * The list reference is replaced, not copied, and every row is rebound.
     */
    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;

        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView message;
        private TextView date;
        private TextView delete;
        private TextView undo;
        private LinearLayout topics;

        public ViewHolder(View itemView) {
            super(itemView);

            message = (TextView) itemView.findViewById(R.id.message);
            date = (TextView) itemView.findViewById(R.id.date);
            delete = (TextView) itemView.findViewById(R.id.delete);
            undo = (TextView) itemView.findViewById(R.id.undo);
            topics = (LinearLayout) itemView.findViewById(R.id.topics);
        }

        public void bind(Station station, Notification notification) {
            delete.setText(StringsManager.getInstance().getString(R.string.an_delete));

            /**
             * Message body, read and unread
             */
            message.setText(Html.fromHtml(notification.getMessage()));

            // The date is shown as a time-ago phrase inserted into the notification_date string
            // resource.
            date.setText(date.getContext().getString(R.string.notification_date, DateUtil.getTimeAgo(notification.getDate())));

            // Both branches set the typeface, because a recycled holder would otherwise keep the
            // previous row's weight.
            if (!notification.isRead()) {
                message.setTypeface(null, Typeface.BOLD);
            } else {
                message.setTypeface(null, Typeface.NORMAL);
            }

            if (showTopic) {
                topics.setVisibility(View.VISIBLE);
                // Old labels are cleared first, because recycled holders still hold the labels of
                // the row they showed before.
                topics.removeAllViews();

                // A notification without topics gets a single fallback label, built with a null
                // topic.
                if (notification.getTopics() != null && notification.getTopics().size() > 0) {
                    for (String topic : notification.getTopics()) {
                        NotificationTopic notificationTopic = TopicsUtil.getNotificationTopic(station, topic);
                        addTopicTextView(station, notificationTopic);
                    }
                } else {
                    addTopicTextView(station, null);
                }
            } else {
                topics.setVisibility(View.GONE);
            }
        }

        /**
         * With a topic, the label shows its name and color and carries its id as a tag. TopicsUtil
         * may return null for an unknown id, which falls into the null case. With null, the
         * station name is shown in the date color, but only when the station defines notification
         * topics; otherwise no label is added.
         */
        private void addTopicTextView(Station station, NotificationTopic notificationTopic) {
            Log.d(TAG, "addTopicTextView " + notificationTopic);
            TextView topicTv = new TextView(topics.getContext());

            LayoutParams topicTvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            topicTvLp.leftMargin = topics.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_standard);
            topicTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, topics.getContext().getResources().getDimensionPixelSize(R.dimen.an_notifications_date_size));

            if (notificationTopic != null) {
                topicTv.setText(topics.getContext().getString(R.string.notification_topic, notificationTopic.getName()));
                topicTv.setTextColor(TopicsUtil.getNotificationTopicColor(station, notificationTopic.getId()));
                topicTv.setTag(notificationTopic.getId());
                topics.addView(topicTv, topicTvLp);
            } else {
                if (station.getNotificationTopics() != null && station.getNotificationTopics().size() > 0) {
                    topicTv.setText(topics.getContext().getString(R.string.notification_topic, station.getName()));
                    topicTv.setTextColor(topics.getContext().getResources().getColor(R.color.an_notifications_date_color));
                    topics.addView(topicTv, topicTvLp);
                }
            }
        }
    }
}
