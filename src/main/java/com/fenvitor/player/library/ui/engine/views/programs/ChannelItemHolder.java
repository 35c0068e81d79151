/*
 * Binds one channel row of the programs list. The row card is styled from the shared view params,
 * then filled with the channel name, its thumbnail, and a stream info row holding a date and a
 * stream count. Expand behaviour and a click that reports the channel are wired last. The info row
 * is rebuilt on every bind, so a recycled holder never keeps views from a previous channel. Clicks
 * are not handled here; they go out on the programs list bus with the channel target taken from
 * the view params.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.core.widget.ImageViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

class ChannelItemHolder extends ItemHolder {
    private static final String TAG = ChannelItemHolder.class.getSimpleName();
    private TextView itemName;
    private TextView itemDescription;
    private ImageView channelIcon;
    private LinearLayout streamInfo;
    private ImageView imgLeft;
    private ImageView expandItemIcon;
    private ValueAnimator animator;
    /**
     * Kept alongside the copy handed to the superclass because bind reads its colours and the
     * click target from it.
     */
    private ProgramChannelViewParams programChannelViewParams;

    /**
     * Looks up every child view once; the handler and fragment manager arguments are not used by
     * this holder.
     */
    ChannelItemHolder(ProgramChannelViewParams programChannelViewParams, View itemView, Handler handler, FragmentManager fragmentManager) {
        super(programChannelViewParams,itemView);
        this.programChannelViewParams = programChannelViewParams;

        this.itemName = itemView.findViewById(R.id.item_name);
        this.itemDescription = itemView.findViewById(R.id.item_description);
        this.imgLeft = itemView.findViewById(R.id.image_left);
        this.streamInfo = itemView.findViewById(R.id.stream_info);
        this.expandItemIcon = itemView.findViewById(R.id.an_expand_item_icon);
        this.channelIcon = itemView.findViewById(R.id.channel_icon);
    }

    void bind(ChannelItem channelItem) {
        super.bind(channelItem);
        final Channel channel = channelItem.getChannel();

        itemName.setText(channel.getName());

        // Colours are reapplied from the params on every bind, so a recycled row always takes the
        // current theme.
        this.itemView.setBackgroundColor(programChannelViewParams.getChannelCardBackground());
        itemName.setTextColor(programChannelViewParams.getChannelCardTextColor());
        itemDescription.setTextColor(programChannelViewParams.getChannelCardTextColor());
        channelIcon.setBackgroundColor(programChannelViewParams.getChannelCardBackground());
        channelIcon.setColorFilter(programChannelViewParams.getCtaBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        ImageViewCompat.setImageTintList(expandItemIcon,
                ColorStateList.valueOf(programChannelViewParams.getChannelCardTextColor()));

        StreamListUtility.setImageLogicWithDefaults(imgLeft, channel);


        // Clears the previous bind's date, count and separators before the row is rebuilt.
        streamInfo.removeAllViews();

        // Only the first stream decides the date label and the audio or video icon, so the channel
        // must have at least one stream here.
        final Stream stream = channel.getStreams().get(0);
        TextView date;
        // Today and yesterday get upper-cased highlighted labels; anything older falls back to a
        // localized date without highlighting.
        if (DateUtil.isToday(stream.getCreationTime())) {
            date = createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_today).toUpperCase());
        } else if (DateUtil.isYesterday(stream.getCreationTime())) {
            date = createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_yesterday).toUpperCase());
        } else {
            date = createStreamInfoView(false, DateUtil.getLocalizedDate(stream.getCreationTime()));
        }
        streamInfo.addView(date);

        boolean channelHasLiveStream = Util.channelHasLiveStream(channel);
        // The media icon is tinted with the card text colour so it matches the count text beside
        // it.
        Drawable drawable = itemView.getResources().getDrawable(ProgramsUtils.isVideoStream(stream)
                ? R.drawable.an_video_icon : R.drawable.an_audio_icon);
        drawable.setColorFilter(new PorterDuffColorFilter(programChannelViewParams.getChannelCardTextColor(),
                PorterDuff.Mode.SRC_ATOP));

        TextView streamCount = createStreamInfoView(false, Util.getStreamsCountText(channel, channelHasLiveStream));
        streamCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        streamCount.setCompoundDrawablePadding(itemView.getResources().getDimensionPixelSize(R.dimen.an_padding_half));
        streamInfo.addView(streamCount);

        // Inserts a bullet between neighbouring text views, and ++i steps over the bullet just
        // added. With [date, count], i=0 adds a bullet at index 1, then i becomes 2, which is not
        // below 3-1, so the loop ends with date • count.
        if (streamInfo.getChildCount() > 1) {
            for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                if (streamInfo.getChildAt(i) instanceof TextView) {
                    TextView separator = createStreamInfoView(false, "\u2022");
                    separator.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The width of 36 is in raw pixels, not a dimension resource.
                    streamInfo.addView(separator, ++i, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }


        //apply expand logic
        ExpandableItemUtil.getInstance().loadExpandLogic(channelItem, itemDescription, expandItemIcon, animator);

        // Tracks the channel screen view first, then posts a channel event for whoever listens on
        // the programs list bus to open it.
        itemView.setOnClickListener(v -> {
            AnalyticsManager.getInstance().trackProgramsListChannelScreenView(channel);

            ProgramsListBus.getInstance().post((new ProgramsListBus.ChannelEvent(programChannelViewParams.getChannelTarget(),channel)));
        });

    }

    /**
     * Overrides the base hook by returning the channel icon.
     */
    @Override
    View getBottomLeftIcon() {
        return channelIcon;
    }
}
