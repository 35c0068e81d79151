/*
 * Binds a channel header row in the programs list: name, streams count, an expandable description
 * and a follow button, all coloured from the shared view params. bind fills the texts and colours,
 * then loadFollowLogic subscribes to the subscribed topic ids. The button switches between follow
 * and unfollow states as that list contains or lacks the channel id. Taps subscribe or unsubscribe
 * the channel's topic and log analytics, and the button changes only when the topic list emits
 * again. clean ends that subscription.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * View Holder that shows the ChannelHeader on the list
 */
class ChannelHeaderHolder extends RecyclerView.ViewHolder {
    private static final String TAG = ChannelHeaderHolder.class.getSimpleName();

    private ProgramChannelViewParams programChannelViewParams;

    // the view
    private TextView channelName;
    private TextView channelDescription;
    private TextView streamsCount;
    private View channelFollow;
    private TextView channelFollowText;
    private ImageView expandImg;
    private ValueAnimator animator;

    /**
     * Button backgrounds: followDrawable, outlined in the button colour, is shown while the
     * channel is not followed, and unfollowDrawable, filled with that colour, is shown while it is
     * followed.
     */
    private GradientDrawable followDrawable;
    private GradientDrawable unfollowDrawable;
    /**
     * Mirrors the latest topic list emission and decides whether a tap follows or unfollows.
     */
    private boolean channelFollowed = false;
    private Subscription topicSubscription;


    ChannelHeaderHolder(ProgramChannelViewParams programChannelViewParams, View itemView) {
        super(itemView);
        this.programChannelViewParams = programChannelViewParams;

        channelName = (TextView) itemView.findViewById(R.id.channel_name);
        channelDescription = (TextView) itemView.findViewById(R.id.channel_description);
        streamsCount = (TextView) itemView.findViewById(R.id.streams_count);
        channelFollow = itemView.findViewById(R.id.channel_follow);
        channelFollowText = (TextView) itemView.findViewById(R.id.channel_follow_text);
        expandImg = (ImageView) itemView.findViewById(R.id.channel_expand);

        // Cast to GradientDrawable so that bind can recolour the fill and stroke; both resources
        // must therefore be shape drawables.
        followDrawable = (GradientDrawable) channelFollow.getResources().getDrawable(R.drawable.an_program_channel_followed_btn);
        unfollowDrawable = (GradientDrawable) channelFollow.getResources().getDrawable(R.drawable.an_program_channel_follow_btn);
    }

    /**
     * Bind the data item(ProgramChannelHeader) to the item(ChannelHeaderHolder)
     *
     * @param channelHeader the channel data
     */
    void bind(final ProgramChannelHeader channelHeader) {
        final Channel channel = channelHeader.getChannel();
        // update UI

        channelName.setText(channel.getName());
        channelName.setTextColor(programChannelViewParams.getChannelHeaderTextColor());
        updateStreamsCountLabel(channel);
        streamsCount.setTextColor(programChannelViewParams.getChannelHeaderTextColor());
        channelDescription.setTextColor(programChannelViewParams.getChannelHeaderTextColor());
        // The expand arrow is tinted with the header text colour so it matches the labels.
        ImageViewCompat.setImageTintList(expandImg, ColorStateList.valueOf(programChannelViewParams.getChannelHeaderTextColor()));

        itemView.setBackgroundColor(programChannelViewParams.getChannelHeaderColor());
        unfollowDrawable.setColor(programChannelViewParams.getChannelButtonTextColor());
        // The stroke width comes from the default button stroke dimension, in pixels.
        followDrawable.setStroke(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.an_default_button_stroke_size), programChannelViewParams.getChannelButtonTextColor());

        // Both drawables are coloured before the follow logic can pick one of them as the button
        // background.
        loadFollowLogic(channel);

        ExpandableItemUtil.getInstance().loadExpandLogic(channelHeader, channelDescription, expandImg, animator);
    }

    private void updateStreamsCountLabel(Channel channel) {
        streamsCount.setText(Util.getStreamsCountText(channel));
    }

    private void loadFollowLogic(final Channel channel) {
        // Default label shown until the topic list arrives.
        channelFollowText.setText(StringsManager.getInstance().getString(R.string.an_follow));

        topicSubscription = TopicsManager.getInstance().getSubscribedTopics()
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> subscriprions) {
                        // A null topic list leaves the button in whatever state it already had.
                        if (subscriprions == null) {
                            Log.e(TAG, "Received topics null");
                            return;
                        }
                        // The channel counts as followed when its id is among the subscribed topic
                        // ids.
                        if (subscriprions.contains(channel.getId())) {
                            updateFollowButton(true);
                        } else {
                            updateFollowButton(false);
                        }
                    }
                });


        channelFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the last known state; the button itself is not changed
                // here, only when the topic callback runs again.
                if (channelFollowed) {
                    unFollowChannel(channel.getId());
                } else {
                    followChannel(channel.getId());
                }
            }
        });

        // The isEmpty check guards get(0): a channel whose first stream is live hides the button,
        // and a channel with no streams keeps it visible.
        if (!channel.getStreams().isEmpty() && channel.getStreams().get(0).getLive()) {
            // hide follow button for Live channels
            channelFollow.setVisibility(View.GONE);
        } else {
            channelFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the topic subscription so the holder stops reacting to topic changes.
     */
    void clean() {
        if (topicSubscription != null) {
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
    }

    private void unFollowChannel(String channelId) {
        AnalyticsManager.getInstance().trackUnFollowChannel(ChannelsManager.getInstance().getChannel(channelId));
        TopicsManager.getInstance().unsubscribe(channelId, null);
    }

    private void followChannel(String channelId) {
        AnalyticsManager.getInstance().trackFollowChannel(ChannelsManager.getInstance().getChannel(channelId));
        TopicsManager.getInstance().subscribe(channelId, null);
    }

    private void updateFollowButton(boolean followed) {
        channelFollowed = followed;

        // A check icon when followed, a plus icon otherwise.
        Drawable drawable = channelFollow.getContext().getResources().getDrawable(followed ? R.drawable.an_ic_check : R.drawable.an_ic_add);
        // Contrast colour for the button colour. It is used for the icon and label while followed,
        // because the background is then filled with the button colour. Otherwise the icon and
        // label use the button colour itself.
        int textColor = getTextColorRelatedToBg(programChannelViewParams.getChannelButtonTextColor());
        drawable.setColorFilter(new PorterDuffColorFilter(followed ? textColor : programChannelViewParams.getChannelButtonTextColor(), PorterDuff.Mode.SRC_IN));

        channelFollowText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        channelFollowText.setTextColor(!followed ? programChannelViewParams.getChannelButtonTextColor() : textColor);

        channelFollow.setBackgroundDrawable(followed ? unfollowDrawable : followDrawable);

        channelFollowText.setText(followed ? StringsManager.getInstance().getString(R.string.an_unfollow) :
                StringsManager.getInstance().getString(R.string.an_follow));
    }

    /**
     * Returns white for colours ColorUtil.isColorDark judges dark, black otherwise.
     */
    private int getTextColorRelatedToBg(int color) {
        boolean isColorDark = ColorUtil.isColorDark(color);
        return isColorDark ? Color.WHITE : Color.BLACK;
    }
}
