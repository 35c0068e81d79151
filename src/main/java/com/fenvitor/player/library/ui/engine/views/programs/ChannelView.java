/*
 * Renders a single channel as a configurable UI component card. The constructor reads default
 * colours and attribute overrides, and generateView inflates and styles the card. The nested
 * ViewHolder fills in the title, description, thumbnail, stream info row and premium badge. The
 * channel is either set earlier through the holder's setChannel or resolved from the "channel_id"
 * attribute through the channels manager when the view is first built. The holder writes back into
 * the component's channel and subscription fields, and clean undoes what bind set up, including
 * the premium purchase subscription.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

public class ChannelView extends UIComponent {
    /**
     * Type name returned by getTYPENAME to identify this kind of component.
     */
    public static final String TYPENAME = "channel_view";

    private ViewHolder viewHolder;
    private Channel channel;
    private int textColor;
    private int backgroundColor;
    /**
     * When true the bottom divider is hidden; the constructor starts it false.
     */
    private boolean last;
    private int accentColor;
    /**
     * Holds a subscription only while a premium badge is shown; clean unsubscribes it.
     */
    private Subscription actionSubscription;
    private int imageCornerRadius;
    private int separatorColor;

    public ChannelView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject parameter, UIObject dynamicData) {
        super(activity, parent, fragmentManager, parameter, dynamicData);

        textColor = activity.getResources().getColor(R.color.an_stream_name_color);
        backgroundColor = activity.getResources().getColor(R.color.an_stream_bg_color);
        last = false;
        accentColor = activity.getResources().getColor(R.color.an_accent_background);
        // Attribute values override the resource defaults; the separator colour falls back to the
        // text colour.
        imageCornerRadius = getUIAttributeIntValue("image_corner_radius", activity.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius));
        separatorColor = getColorUIAttribute("separator_color", textColor);
    }

    @Override
    protected View generateView() {
        // Inflated with no parent; the holder created here is what getView later reuses.
        View view = getLayoutInflater().inflate(R.layout.an_channel_view, null);
        viewHolder = new ViewHolder(view, this);
        viewHolder.title.setTextColor(textColor);
        viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        viewHolder.divider.setBackgroundColor(separatorColor);
        viewHolder.divider.setVisibility(View.VISIBLE);
        // Zero elevation, radius and margins give a flat, edge-to-edge card, with the divider as
        // the only separation.
        viewHolder.cardView.setCardElevation(0);
        viewHolder.cardView.setRadius(0);
        ((RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams()).setMargins(0, 0, 0, 0);

        if (last) {
            viewHolder.divider.setVisibility(View.GONE);
        }
        if (channel == null) {
            // built from the layout: the channel is named by its id
            channel = ChannelsManager.getInstance().getChannel(getUIAttributeStringValue("channel_id", null));
        }
        // The channel stays null if nothing set it and the id attribute is missing or unknown; the
        // card is then left unbound.
        if (channel != null) {
            viewHolder.bind(channel);
        }

        return view;
    }

    @Override
    public View getView() {
        // The first call builds the view; later calls return the same item view instead of
        // inflating again.
        if (viewHolder == null) {
            return generateView();
        }

        return viewHolder.itemView;
    }

    @Override
    public void clean() {
        super.clean();
        viewHolder.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Holder that keeps the card's views and writes the bound channel and subscription back into
     * its owning component.
     */
    public static class ViewHolder extends BindableViewHolder {

        private TextView title;
        private LinearLayout streamInfo;
        private TextView description;

        private ImageView icon;

        private CardView cardView;
        private View premiumView;
        private View divider;
        private ChannelView channelView;

        public ViewHolder(View itemView, ChannelView channelView) {
            super(itemView);
            this.channelView = channelView;
            cardView = itemView.findViewById(R.id.card_view);
            cardView = itemView.findViewById(R.id.card_view);
            icon = itemView.findViewById(R.id.stream_icon);
            title = itemView.findViewById(R.id.stream_title);
            streamInfo = itemView.findViewById(R.id.stream_info);
            divider = itemView.findViewById(R.id.divider);
            description = itemView.findViewById(R.id.description);
            premiumView = itemView.findViewById(R.id.premium_view);
        }


        @Override
        public void bind(Object object) {

            // Objects that are not channels are ignored and leave the card unchanged.
            if (object instanceof Channel) {
                // Emptied before setChannel so the count and time-ago views it adds are the only
                // children.
                streamInfo.removeAllViews();
                setChannel((Channel) object);
                // An empty info row is hidden and the title grows to 18sp to fill the card.
                if (streamInfo.getChildCount() == 0) {
                    streamInfo.setVisibility(View.GONE);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else if (streamInfo.getChildCount() > 1) {
                    // Same separator pass as the list row: ++i steps over each inserted bullet.
                    // With [count, timeAgo], one bullet goes to index 1, giving count • timeAgo.
                    for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                        if (streamInfo.getChildAt(i) instanceof TextView) {
                            TextView separator = new TextView(channelView.getContext());
                            separator.setText("\u2022");
                            separator.setTextSize(26);
                            separator.setGravity(Gravity.CENTER_HORIZONTAL);
                            separator.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
                            // Set after the style so the component's text colour wins over the
                            // colour in the style.
                            separator.setTextColor(channelView.textColor);
                            streamInfo.addView(separator, ++i, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }

                }

            }
        }

        public void setChannel(Channel channel) {
            // Written back to the component so a later generateView sees the channel and does not
            // look it up again.
            this.channelView.channel = channel;

            title.setText(channel.getName());

            // A null or empty description hides that line.
            if (!TextUtils.isEmpty(channel.getDescription())) {
                description.setVisibility(View.VISIBLE);
                description.setText(channel.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }

            // Width the title can use: the screen width minus the icon and the margins around it.
            // For example, a 1080px screen with a 150px icon, a 40px standard margin and an 80px
            // double margin leaves 1080 - 150 - 160 - 80 = 690px.
            int padding = Resources.getSystem().getDisplayMetrics().widthPixels
                    - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_channel_icon)
                    - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard) * 4
                    - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_admin_margin_double);
            // Measures how the title would wrap at that width without laying out the view.
            StaticLayout layout = new StaticLayout(
                    title.getText().toString(),
                    title.getPaint(),
                    padding,
                    Layout.Alignment.ALIGN_NORMAL,
                    title.getLineSpacingMultiplier(),
                    title.getLineSpacingExtra(),
                    true);
            // If the title wraps onto two or more lines, the description is limited to one line to
            // keep the card height; clean restores two lines.
            if (layout.getLineCount() > 1) {
                description.setMaxLines(1);
            }

            //set the image to the program image view
            carbon.widget.ImageView carbonImageView = (carbon.widget.ImageView) icon;
            // The icon view must be a carbon ImageView for this cast and the corner radius.
            carbonImageView.setCornerRadius(channelView.imageCornerRadius);
            icon.setVisibility(View.VISIBLE);

            StreamListUtility.setImageLogicWithDefaults(icon, channel, channelView.imageCornerRadius);

            boolean channelHasLiveStream = Util.channelHasLiveStream(channel);

            TextView streamCount = new TextView(channelView.getContext());
            streamCount.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
            streamCount.setCompoundDrawablePadding(10);
            streamCount.setTextColor(channelView.textColor);
            streamCount.setText(Util.getStreamsCountText(channel, channelHasLiveStream));

            // The audio icon is used only when the first stream is audio; an empty stream list or
            // a first stream that is video gets the video icon.
            boolean isAudio = !channel.getStreams().isEmpty() && Util.isAudio(channel.getStreams().get(0));
            streamCount.setCompoundDrawablesWithIntrinsicBounds(channelView.getContext().getResources()
                    .getDrawable(isAudio ? R.drawable.an_ic_stream_headphones : R.drawable.an_ic_stream_video),
                    null, null, null);

            // Tints every compound drawable with the text colour at opacity 80, then passes them
            // back to the text view.
            Drawable[] drawables = streamCount.getCompoundDrawables();
            int color = Util.getColorWithOpacity(channelView.textColor, 80);
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
            streamCount.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

            streamInfo.addView(streamCount);

            // Shows how long ago the first stream was created, in the accent colour, only when no
            // stream is live.
            if (!channelHasLiveStream && !channel.getStreams().isEmpty()) {
                TextView streamTime = new TextView(channelView.getContext());
                streamTime.setTextAppearance(channelView.getContext(), R.style.an_stream_info_highlight);
                streamTime.setTextColor(channelView.accentColor);

                String timeAgo = DateUtil.getTimeAgo(channel.getStreams().get(0).getCreationTime());
                streamTime.setText(timeAgo);
                streamInfo.addView(streamTime);
            }

            // The badge is shown for premium channels to users who are not premium, and it hides
            // as soon as a "purchase_premium" action is posted, without a rebind.
            if (channel.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                premiumView.setVisibility(View.VISIBLE);
                // Stored on the component so clean can unsubscribe it; other actions are ignored
                // and errors are only printed.
                channelView.actionSubscription = GeneralActionBus.getInstance().observe().subscribe(general_action -> {
                    switch (general_action) {
                        case "purchase_premium": {
                            premiumView.setVisibility(View.GONE);
                        }
                        break;
                    }
                }, e -> e.printStackTrace());
            }
        }

        /**
         * Returns the holder to its pre-bind defaults so a rebind starts clean: info row visible,
         * two description lines, no badge, no subscription and no click listener.
         */
        public void clean() {
            streamInfo.removeAllViews();
            streamInfo.setVisibility(View.VISIBLE);
            description.setText(null);
            description.setMaxLines(2);
            title.setText(null);
            premiumView.setVisibility(View.GONE);
            if (channelView.actionSubscription != null) {
                channelView.actionSubscription.unsubscribe();
                channelView.actionSubscription = null;
            }
            itemView.setOnClickListener(null);
        }
    }
}
