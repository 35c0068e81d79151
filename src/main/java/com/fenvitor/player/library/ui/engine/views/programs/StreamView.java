/*
 * Renders one list row for either a Stream or a Channel, and keeps the row's play state, download
 * progress, premium lock and overflow menu up to date. The constructor reads colors and options
 * from resources and UI attributes, and the Builder overwrites them through the chained setters.
 * getView lazily runs generateView, which inflates the layout, styles it and hands the entry to
 * ViewHolder.bind. The ViewHolder writes back into its StreamView: it stores the bound entry, the
 * highlight flag and three Rx subscriptions there. Its clean method releases those and resets the
 * widgets so the row can be bound again, while the overflow menu and onMenuItemClick read the same
 * entryElement to pick the stream they act on.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

public class StreamView extends UIComponent implements PopupMenu.OnMenuItemClickListener {

    /**
     * Key under which UIComponentFactory creates this component; the Builder passes it to the
     * factory and getTYPENAME returns it.
     */
    public static final String TYPENAME = "STREAM_VIEW";
    /**
     * Null until generateView runs; getView uses that to decide whether to inflate, and the
     * setters use it to decide whether to restyle live widgets.
     */
    private StreamView.ViewHolder viewHolder;

    private int textColor;
    /**
     * Secondary text color derived from textColor through Util.getColorWithOpacity with 40;
     * setTextColor derives it again.
     */
    private int infoColor;
    private int accentColor;
    private int separatorColor;
    private int backgroundColor;
    private int channelNameColor;
    private int downloadProgressColor;
    /**
     * Read only when a Stream or Channel is bound, so a new radius reaches the icon at the next
     * bind.
     */
    private int imageCornerRadius;
    private int ctaBackgroundColor;
    /**
     * Read by the ViewHolder on every bind; ViewHolder.clean resets it to false.
     */
    private boolean showHighlight;
    private ChannelNamePositionType channelNamePosition; // controls how the channel name/icon is supposed to appear to the user

    private boolean cardLayout; // does it have a card like layout? (needs a background)
    private boolean last; // boolean used to modify layout for last element on list
    /**
     * Holds a Stream or a Channel, the two types the menu code casts it to; it is set by the
     * Builder, by generateView from the "stream_id" attribute, or by ViewHolder.bind.
     */
    private Object entryElement;
    /**
     * These three are assigned by ViewHolder.setStream or setChannel and are unsubscribed and
     * nulled only by ViewHolder.clean.
     */
    private Subscription subscription;
    private Subscription downloadSubscription;
    private Subscription actionSubscription;

    // controls how the channel name/icon is supposed to appear to the user
    public enum ChannelNamePositionType {
        line ("line"),
        description ("description"),
        none ("none");

        private final String text;

        /**
         * The stored text equals each constant's name, so toString output can be fed back into
         * valueOf.
         */
        ChannelNamePositionType(String text) {
            this.text = text;
        }

        public String toString() {
            return this.text;
        }
    }


    public StreamView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject ui, UIObject wrappingUI) {
        super(context, parent, fragmentManager, ui, wrappingUI);

        //gather attr values:
        this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
        this.infoColor = Util.getColorWithOpacity(this.textColor, 40);

        // "channelNameColor" and "separatorColor" fall back to textColor when the attribute is missing
        this.channelNameColor = getColorUIAttribute("stream_channel_line_color",this.textColor);

        this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
        this.last = false;
        this.accentColor = context.getResources().getColor(R.color.an_accent_background);
        this.ctaBackgroundColor = context.getResources().getColor(R.color.an_accent_background);
        this.downloadProgressColor = context.getResources().getColor(R.color.an_programs_download_progress);
        // The "image_corner_radius" attribute wins; the resource dimension, in pixels, is used
        // when it is absent.
        this.imageCornerRadius = getUIAttributeIntValue("image_corner_radius", context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius));

        this.separatorColor = getColorUIAttribute("separator_color", this.textColor);

        // valueOf matches constant names case-sensitively, so only "line", "description" and
        // "none" are accepted; for example "Line" makes it throw and the catch below picks
        // description.
        try {
            // fall back to description when the attribute holds an unknown value
            this.channelNamePosition = ChannelNamePositionType.valueOf(getUIAttributeStringValue("stream_channel_name_position", ChannelNamePositionType.description.toString()));
        } catch (Exception e){
            this.channelNamePosition = ChannelNamePositionType.description;
        }


    }


    /**
     * Creates a row in code rather than from a UI description: it collects colors, flags, the
     * entry and a click listener, then builds a StreamView through the factory.
     */
    public static final class Builder {
        private AppCompatActivity context;
        private FragmentManager fragmentManager;
        private int textColor;
        private int channelNameColor;
        private int backgroundColor;
        private int ctaBackgroundColor;
        private int accentColor;
        private int downloadProgressColor;
        private int separatorColor;
        private boolean highlight;
        private View.OnClickListener onCLickListener;
        private boolean cardLayout;
        private Object elementEntry;
        private UIComponent parent;
        private int imageCornerRadius;

        /**
         * Only text, background, CTA and accent colors get resource defaults here; the other int
         * fields start at 0, the booleans at false and the references at null.
         */
        public Builder(AppCompatActivity context) {
            this.context = context;
            this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
            this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
            this.ctaBackgroundColor = context.getResources().getColor(R.color.an_accent_background);
            this.accentColor = context.getResources().getColor(R.color.an_accent_background);
            // The activity's support fragment manager is the default; setFragmentManager replaces
            // it.
            this.fragmentManager = context.getSupportFragmentManager();
        }

        public StreamView.Builder setImageCornerRadius(int imageCornerRadius){
            this.imageCornerRadius = imageCornerRadius;
            return this;
        }

        StreamView.Builder setSeparatorColor(int separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }

        public StreamView.Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        StreamView.Builder setChannelNameColor(int channelNameColor) {
            this.channelNameColor = channelNameColor;
            return this;
        }

        public StreamView.Builder setParent(UIComponent parent){
            this.parent = parent;
            return this;
        }

        StreamView.Builder setBackGroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        StreamView.Builder setCtaBackGroundColor(int backgroundColor) {
            this.ctaBackgroundColor = backgroundColor;
            return this;
        }

        public StreamView.Builder setDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }

        StreamView.Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public StreamView.Builder setFragmentManager(FragmentManager fragmentManager){
            this.fragmentManager = fragmentManager;
            return this;
        }

        StreamView.Builder setEntryElement(Object elementEntry) {
            this.elementEntry = elementEntry;
            return this;
        }

        StreamView.Builder withOnClickListener(View.OnClickListener onClickListener) {
            this.onCLickListener = onClickListener;
            return this;
        }

        public StreamView.Builder setHighlight(boolean highlight) {
            this.highlight = highlight;
            return this;
        }

        StreamView.Builder setCardLayout(boolean cardLayout) {
            this.cardLayout = cardLayout;
            return this;
        }

        /**
         * Builds a new StreamView on each call and returns the holder its getView created, for use
         * by a RecyclerView adapter.
         */
        RecyclerView.ViewHolder asViewHolder(){
            StreamView streamView = buildStreamView();
            return streamView.viewHolder;
        }


        /**
         * Each call builds a new component and returns only its root view.
         */
        public View build() {
            StreamView streamView = buildStreamView();
            return streamView.getView();
        }

        @NonNull
        private StreamView buildStreamView() {
            StreamView streamView = (StreamView) UIComponentFactory.getUIComponent(StreamView.TYPENAME, null,
                    null, this.context, this.parent, this.fragmentManager);

            // Every setter runs unconditionally, so a Builder field that was never set overwrites
            // the constructor's value with its default; for example separatorColor becomes 0
            // unless setSeparatorColor was called.
            streamView
                    .setAccentColor(this.accentColor)
                    .setTextColor(this.textColor)
                    .setChannelNameColor(this.channelNameColor)
                    .setBackgroundColor(backgroundColor)
                    .setCtaBackgroundColor(ctaBackgroundColor)
                    .setDownloadProgressColor(downloadProgressColor)
                    .setHighlight(highlight)
                    .setCardLayout(cardLayout)
                    .setEntryElement(elementEntry)
                    .setImageCornerRadius(imageCornerRadius)
                    .setSeparatorColor(separatorColor);
            // getView inflates and binds here if that has not happened yet; the listener goes on
            // the root view, which ViewHolder.clean later clears.
            streamView.getView().setOnClickListener(onCLickListener);
            return streamView;
        }
    }

    @Override
    protected View generateView() {
        // Inflated without a parent, so the root's layout params come from the container the row
        // is added to.
        View parent = getLayoutInflater().inflate(R.layout.an_stream_view, null);
        // hook views tree to viewHolder
        viewHolder = new StreamView.ViewHolder(parent, this);
        // set styles for all views:

        viewHolder.title.setTextColor(textColor);

        viewHolder.channelName.setTextColor(channelNameColor);

        viewHolder.highlight.setBackgroundColor(accentColor);
        viewHolder.liveText.setTextColor(accentColor);

        viewHolder.cardView.setCardBackgroundColor(backgroundColor);

        viewHolder.playIcon.setColor(ctaBackgroundColor);

        // The overflow icon is tinted with the text color at opacity 80 (via Util), so it follows
        // the text theme.
        viewHolder.moreBtn.setColorFilter(Util.getColorWithOpacity(textColor, 80), PorterDuff.Mode.SRC_ATOP);

        //set separator color
        viewHolder.divider.setBackgroundColor(separatorColor);

        // card view customizations
        // invert the background color and make it transparent for gathering very light or very dark colors
        viewHolder.downloadProgress.setBackgroundColor(Util.getColorWithOpacity(Util.getNegativeColor(backgroundColor), 20));
        viewHolder.downloadProgress.setDownloadProgressColor(downloadProgressColor);
        // Flat layout: the card loses elevation, rounding and margins, and the divider line
        // separates rows instead.
        if (!cardLayout) {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.cardView.setCardElevation(0);
            viewHolder.cardView.setRadius(0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }

        // In a flat layout the last row drops its divider; last is set to false in the
        // constructor.
        if (!cardLayout && last) {
            viewHolder.divider.setVisibility(View.GONE);
        }

        if(this.entryElement == null){
            // built from the layout: the stream is named by its id
            this.entryElement = ChannelsManager.getInstance().getStream(getUIAttributeStringValue("stream_id", null));
        }
        // With no entry from the Builder and no stream found for the attribute, the row stays
        // unbound and shows the bare layout.
        if(this.entryElement != null){
            viewHolder.bind(entryElement);
        }

        // set menu button click
        viewHolder.moreBtn.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(StreamView.this.getContext(), v, Gravity.BOTTOM, 0, R.style.StreamActionsMenu);
            popup.setOnMenuItemClickListener(StreamView.this);
            popup.getMenuInflater().inflate(R.menu.share_actions, popup.getMenu());

            // get the Stream entry from the bound element
            Stream stream = (entryElement instanceof Stream) ? (Stream)entryElement : ((Channel)entryElement).getStreams().get(0);

            // Live streams get no download items; for other streams the checks run in this order
            // and at most one item is made visible, so a downloaded stream shows delete even if
            // isDownloading would also be true.
            if (!stream.getLive()) {
                if (RecordingsManager.getInstance().isDownloaded(stream)) {
                    popup.getMenu().findItem(R.id.delete_item).setVisible(true);
                } else if (RecordingsManager.getInstance().isDownloading(stream)) {
                    popup.getMenu().findItem(R.id.stop_download).setVisible(true);
                } else {
                    // A stream with restricted downloads gets the download item explicitly hidden.
                    if (StreamListUtility.isDownloadRestrictedForStream(stream)) {
                        popup.getMenu().findItem(R.id.download_item).setVisible(false);
                    } else {
                        popup.getMenu().findItem(R.id.download_item).setVisible(true);
                    }
                }
            }

            popup.show(); //showing popup menu
        });

        return parent;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public View getView() {
        // The first call inflates; later calls return the same root, so setters called afterwards
        // only reach widgets they restyle through their viewHolder branch.
        if (viewHolder == null) {
            return generateView();
        }
        return viewHolder.itemView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Resolved the same way as in the menu: the bound stream, or the first stream of a bound
        // Channel; a Channel with several streams has its menu turned off in setChannel.
        Stream stream =  (entryElement instanceof Stream) ? (Stream)entryElement : ((Channel)entryElement).getStreams().get(0);

        if (item.getItemId() == R.id.share_item) {
            Log.d(TAG, "share stream");
            ShareManager.getInstance().shareStream(stream);
            return true;
        }

        // Analytics is recorded before the download starts, with the station looked up by the
        // stream's channel id and the preview screen.
        if (item.getItemId() == R.id.download_item) {
            Log.d(TAG, "start download");
            AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream, AnalyticsManager.StreamAction.download, AnalyticsManager.StreamActionScreen.preview);
            RecordingsManager.getInstance().startDownload(stream);
            return true;
        }

        // Personal recordings take priority; otherwise only an already downloaded file is deleted,
        // and a stream in neither state is left alone.
        if (item.getItemId() == R.id.delete_item) {
            if (Util.isPersonalRecording(stream)) {
                Log.d(TAG, "delete personal download");
                RecordingsManager.getInstance().deletePersonalRecording(stream);
            } else if(RecordingsManager.getInstance().isDownloaded(stream)){
                Log.d(TAG, "deleteDownloadedFile");
                RecordingsManager.getInstance().deleteDownloadedFile(stream);
            }
        }

        if(item.getItemId() == R.id.stop_download){
            Log.d(TAG, "stop download");
            RecordingsManager.getInstance().stopDownload(stream);
        }
        // Delete and stop reach this point and report false, while share and download return true
        // above.
        return false;
    }

    /**
     * Compares entries by id only and returns false when the event, its entry or the stream is
     * null; the event's id must be non-null because equals is called on it.
     */
    private boolean matchingEventForEntry(EntryEvent event, Stream stream) {
        return event != null && event.getEntry() != null && stream != null &&
                event.getEntry().getId().equals(stream.getId());
    }

    private void setPlayStateForEntry(EntryEvent.State entryState) {
        // Posted to the button's queue, so the state change runs on the UI thread whichever thread
        // delivered the player event.
        this.viewHolder.playIcon.post(() -> {
            switch (entryState) {
                case PREPARING:
                    this.viewHolder.playIcon.setState(PlayButton.State.LOADING);
                    break;
                case STARTED:
                    this.viewHolder.playIcon.setState(PlayButton.State.PLAYING);
                    break;
                // Every state other than preparing and started shows the paused icon.
                default:
                    this.viewHolder.playIcon.setState(PlayButton.State.PAUSED);
            }
        });
    }

    /**
     * Also derives infoColor again, but info texts already added keep their old color until the
     * next bind.
     */
    public StreamView setTextColor(int textColor) {
        this.textColor = textColor;
        this.infoColor = Util.getColorWithOpacity(textColor, 40);
        if (viewHolder != null) {
            viewHolder.title.setTextColor(this.textColor);
        }

        return this;
    }

    private StreamView setChannelNameColor(int channelNameColor) {
        this.channelNameColor = channelNameColor;
        if (viewHolder != null) {
            viewHolder.channelName.setTextColor(this.channelNameColor);
        }
        return this;
    }

    private StreamView setSeparatorColor(int separatorColor) {
        this.separatorColor = separatorColor;
        if (viewHolder != null) {
            viewHolder.divider.setBackgroundColor(this.separatorColor);
        }
        return this;
    }

    public StreamView setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (viewHolder != null) {
            viewHolder.cardView.setCardBackgroundColor(this.backgroundColor);
        }
        return this;
    }

    private StreamView setCtaBackgroundColor(int ctaBackgroundColor) {
        this.ctaBackgroundColor = ctaBackgroundColor;
        if (viewHolder != null) {
            viewHolder.playIcon.setColor(this.ctaBackgroundColor);
        }
        return this;
    }

    /**
     * Read only in generateView, so setting it after the view exists has no visible effect.
     */
    public StreamView setDownloadProgressColor(int downloadProgressColor) {
        this.downloadProgressColor = downloadProgressColor;
        return this;
    }

    private StreamView setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        if (viewHolder != null) {
            viewHolder.liveText.setTextColor(this.accentColor);
            viewHolder.highlight.setBackgroundColor(this.accentColor);
        }
        return this;
    }

    /**
     * generateView reads this to decide what to bind; once a row is bound, ViewHolder.bind
     * overwrites it.
     */
    private StreamView setEntryElement(Object entryElement) {
        this.entryElement = entryElement;
        return this;
    }

    public StreamView setHighlight(boolean highlight) {
        this.showHighlight = highlight;
        if (viewHolder != null) {
            // INVISIBLE keeps the highlight's space in the layout, unlike the GONE that clean and
            // the premium lock use.
            viewHolder.highlight.setVisibility(highlight ? View.VISIBLE: View.INVISIBLE);
        }
        return this;
    }

    /**
     * Read only in generateView, so it must be set before the view is first generated.
     */
    private StreamView setCardLayout(boolean cardLayout) {
        this.cardLayout = cardLayout;
        return this;
    }

    public StreamView setImageCornerRadius(int radius) {
        this.imageCornerRadius = radius;
        return this;
    }

    private boolean isVideoType(Stream stream) {
        return Util.isVideo(stream);
    }

    @Override
    public void clean() {
        super.clean();
        // Needs the view to have been generated, since it calls viewHolder directly.
        this.viewHolder.clean();
    }

    /**
     * Looks up the row's widgets once and fills them from a Stream or Channel; it keeps the bound
     * entry, the highlight flag and the subscriptions on its StreamView, not in its own fields.
     */
    public static class ViewHolder extends BindableViewHolder {

        private StreamView streamView;
        private CardView cardView;
        private ImageView icon;
        private TextView title;
        private PlayButton playIcon;
        private ImageView moreBtn;
        private View highlight;
        private LinearLayout streamInfo;
        private TextView liveText;
        private View divider;
        private ProgressView downloadProgress;
        private View premiumView;
        private TextView channelName;

        public ViewHolder(View itemView, StreamView streamView) {
            super(itemView);
            this.streamView = streamView;
            this.cardView = itemView.findViewById(R.id.card_view);
            this.icon = itemView.findViewById(R.id.stream_icon);
            this.title = itemView.findViewById(R.id.stream_title);
            this.playIcon = itemView.findViewById(R.id.play_icon);
            this.moreBtn = itemView.findViewById(R.id.more_btn);
            this.highlight = itemView.findViewById(R.id.highlight);
            this.streamInfo = itemView.findViewById(R.id.stream_info);
            this.liveText = itemView.findViewById(R.id.live_text);
            this.divider = itemView.findViewById(R.id.divider);
            this.downloadProgress = itemView.findViewById(R.id.download_progress);
            this.premiumView = itemView.findViewById(R.id.premium_view);
            this.channelName = itemView.findViewById(R.id.channel_name);
        }

        StreamView getStreamView(){
            return streamView;
        }

        @Override
        public void bind(Object item) {
            // Called for each data bind, i.e., when the data changes.
            TextView dotView;
            // Stored on the StreamView, so the overflow menu acts on whatever was bound last.
            streamView.entryElement = item;

            // cleanup all data we might have on the view
            streamInfo.removeAllViews();

            if (streamView.showHighlight) {
                highlight.setVisibility(View.VISIBLE);
            }else {
                highlight.setVisibility(View.INVISIBLE);
            }

            // An item that is neither a Channel nor a Stream only gets the highlight and info line
            // reset.
            boolean isChannel = item instanceof Channel;
            if (isChannel) {
                setChannel((Channel) item);
            } else if(item instanceof Stream){
                setStream((Stream)item);
            }

            // With no info texts the info line is hidden and the title grows to 18dp; clean sets
            // the size back to 15dp.
            if(streamInfo.getChildCount() == 0){
                streamInfo.setVisibility(View.GONE);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }else if(streamInfo.getChildCount() > 1){
                // insert a bullet separator after every info text view
                for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                    if(streamInfo.getChildAt(i) instanceof TextView) {
                        // Dots use textColor for any Channel item, even a single-stream channel
                        // that setChannel rendered as a stream, and infoColor for Stream items.
                        dotView = createInfoTextView(R.style.an_stream_info, "\u2022", isChannel ? streamView.textColor : streamView.infoColor);
                        dotView.setGravity(Gravity.CENTER_HORIZONTAL);
                        streamInfo.addView(dotView, i + 1, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Skips the dot just inserted; getChildCount is read again on each pass
                        // because the insert grows it.
                        i++;
                    }
                }
            }
        }

        public void setStream(Stream entry) {
            // Called for each data bind, i.e., when the data changes.
            TextView textView;
            TextView dotView;

            // A stream named "live", ignoring case and outer spaces, is titled with the name of
            // the station for ApplicationManager.getLastStationId() instead of its own name.
            if(entry.getName().trim().equalsIgnoreCase("live")){
                title.setText(StationManager.getInstance().getStation(ApplicationManager.getLastStationId()).getName());
            }else{
                title.setText(entry.getName());
            }
            // Video streams widen the icon only; other streams get the large square size when the
            // channel name has its own line, and otherwise keep the size clean set.
            if (streamView.isVideoType(entry)){
                icon.getLayoutParams().width = streamView.getContext().getResources().getDimensionPixelSize(R.dimen.an_stream_icon_size_video);
            } else {
                if (streamView.channelNamePosition == ChannelNamePositionType.line) {
                    icon.getLayoutParams().width = streamView.getContext().getResources().getDimensionPixelSize(R.dimen.an_stream_icon_size_large);
                    icon.getLayoutParams().height = streamView.getContext().getResources().getDimensionPixelSize(R.dimen.an_stream_icon_size_large);
                }
            }

            if(!streamView.isVideoType(entry)){
                Log.d(TYPENAME,  "non video entry image sizeic:" + icon.getWidth()  + " x " + icon.getHeight());
            }

            ((carbon.widget.ImageView) icon).setCornerRadius(streamView.imageCornerRadius);
            StreamListUtility.setImageLogicWithDefaults(icon, entry, streamView.imageCornerRadius);
            // Info items are added in this order: the "new" badge in the accent color, then for
            // non-live streams the duration and the age from the creation time, then the channel
            // name; bind then places dots between them.
            if(RecordingsManager.getInstance().isNew(entry)){
                textView = createInfoTextView(R.style.an_stream_info_highlight, StringsManager.getInstance().getString(R.string.an_new), streamView.accentColor);
                streamInfo.addView(textView);
            }

            if (entry.getLive()){
                liveText.setVisibility(View.VISIBLE);
            } else {
                liveText.setVisibility(View.GONE);
                textView = createInfoTextView(R.style.an_stream_info, TimeUtil.formatTimeInMinutes(entry.getDuration()), streamView.infoColor);
                streamInfo.addView(textView);
            }

            if(!entry.getLive()){
                textView = createInfoTextView(R.style.an_stream_info_highlight, DateUtil.getTimeAgo(entry.getCreationTime()), streamView.infoColor);
                dotView = new TextView(streamView.getContext());
                streamInfo.addView(textView);
            }

            switch (streamView.channelNamePosition) {
                case description:
                    this.channelName.setVisibility(View.GONE);
                    // In description mode the channel name is added only when the stream's channel
                    // has more than one stream; for a channel with one stream no name is shown.
                    if(entry.getChannel().getStreams().size() > 1) {
                        textView = createInfoTextView(R.style.an_stream_info, entry.getChannel().getName(), streamView.infoColor);
                        textView.setMaxLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        streamInfo.addView(textView);
                    }
                    break;
                case line:
                    this.channelName.setVisibility(View.VISIBLE);
                    this.channelName.setText(entry.getChannel().getName());
                    break;
                case none:
                    this.channelName.setVisibility(View.GONE);
                    break;
            }

            // The new subscription replaces the stored reference, and only ViewHolder.clean
            // unsubscribes the stored ones, so clean needs to run between two binds of the same
            // StreamView.
            if(streamView.subscription != null){
                streamView.log("subscription not null");
            }
            // Captured for the lambdas below, which run later when events arrive.
            StreamView.ViewHolder holder = this;
            streamView.subscription = PlayerManager.getInstance().subscribeToEntryEvents( event -> {
                // Events without an entry id are ignored; the rest must match this entry's id
                // before the play button changes.
                if (event.getEntry() != null && event.getEntry().getId() != null) {

                    if (holder.streamView.matchingEventForEntry(event, entry)) {
                        holder.streamView.setPlayStateForEntry(event.getState());
                    }
                }
            });


            if(streamView.downloadSubscription != null){
                streamView.log("downloadSubscription not null");
            }
            // The progress bar shows only while DOWNLOADING, with the reported progress; the
            // DOWNLOADED and NOT_DOWNLOADED states hide it.
            streamView.downloadSubscription = RecordingsManager.getInstance().subscribe(entry, recordingStatus -> {
                switch (recordingStatus.status) {
                case DOWNLOADED:
                    holder.downloadProgress.setVisibility(View.GONE);
                    break;
                case DOWNLOADING:
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setProgress(recordingStatus.progress);
                    break;
                case NOT_DOWNLOADED:
                    holder.downloadProgress.setVisibility(View.GONE);
                    break;
            }
            });

            // Live entries hide the menu button; clean shows it again through
            // toggleMenuButton(true).
            if(entry.getLive()){
                this.moreBtn.setVisibility(View.GONE);
            }

            // lock premium entries
            if (entry.getChannel().getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                this.premiumView.setVisibility(View.VISIBLE);
                this.highlight.setVisibility(View.GONE);
                this.moreBtn.setVisibility(View.INVISIBLE);

                // listen for purchase premium event
                streamView.actionSubscription = GeneralActionBus.getInstance().observe().subscribe(o -> {
                    switch ((String) o) {
                        case "purchase_premium":
                            holder.premiumView.setVisibility(View.GONE);
                            break;
                    }
                }, e -> e.printStackTrace());
            }
        }

        /**
         * Visibility and clickability change together, so a hidden button cannot take taps.
         */
        private void toggleMenuButton(boolean enabled){
            moreBtn.setVisibility(enabled ? View.VISIBLE : View.GONE);
            moreBtn.setClickable(enabled);
        }

        @NonNull
        private TextView createInfoTextView(int staIn, String text, int textColor) {
            TextView textView;
            textView = new TextView(streamView.getContext());
            textView.setTextAppearance(streamView.getContext(), staIn);
            textView.setText(text);
            textView.setTextColor(textColor);
            return textView;
        }

        public void setChannel(Channel entry) {
            // A channel with exactly one stream renders as that stream, with play button, menu and
            // subscriptions; otherwise it shows as a group with no play button, no menu and no
            // player or download subscriptions.
            if(entry.getStreams().size() == 1){
                setStream(entry.getStreams().get(0));
            }else {
                title.setText(entry.getName());
                playIcon.setVisibility(View.GONE);

                ((carbon.widget.ImageView) icon).setCornerRadius(streamView.imageCornerRadius);
                StreamListUtility.setImageLogicWithDefaults(icon, entry, streamView.imageCornerRadius);
                icon.setVisibility(View.VISIBLE);
                liveText.setVisibility(View.GONE);
                toggleMenuButton(false);

                boolean hasLiveStream = Util.channelHasLiveStream(entry);
                // Stream count label with a headphones icon when the first stream is audio and a
                // video icon otherwise, which includes a channel with no streams.
                TextView textView = createInfoTextView(R.style.an_stream_info, Util.getStreamsCountText(entry, hasLiveStream), streamView.textColor);
                textView.setCompoundDrawablePadding(10);
                textView.setCompoundDrawablesWithIntrinsicBounds(streamView.getContext().getResources()
                        .getDrawable(!entry.getStreams().isEmpty() && Util.isAudio(entry.getStreams().get(0)) ? R.drawable.an_ic_stream_headphones : R.drawable.an_ic_stream_video), null, null, null);
                // Every compound drawable is tinted with the text color at opacity 80, and the
                // same drawables are then set back on the view.
                Drawable[] drawables = textView.getCompoundDrawables();
                int color = Util.getColorWithOpacity(streamView.textColor, 80);
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                streamInfo.addView(textView);

                // The first stream's age is shown only when the channel has streams and none of
                // them is live.
                if(!hasLiveStream && !entry.getStreams().isEmpty()){
                    textView = createInfoTextView(R.style.an_stream_info_highlight, DateUtil.getTimeAgo(entry.getStreams().get(0).getCreationTime()), streamView.accentColor);
                    streamInfo.addView(textView);
                }

                // lock premium entries
                if (entry.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                    this.premiumView.setVisibility(View.VISIBLE);
                    this.highlight.setVisibility(View.GONE);
                    toggleMenuButton(false);

                    StreamView.ViewHolder holder = this;
                    // listen for purchase premium event
                    streamView.actionSubscription = GeneralActionBus.getInstance().observe().subscribe(o -> {
                        switch ((String) o) {
                            case "purchase_premium":
                                holder.premiumView.setVisibility(View.GONE);
                                break;
                        }
                    }, e -> e.printStackTrace());
                }
            }
        }

        /**
         * Undoes everything a bind can change, so a recycled row starts like a new one:
         * subscriptions released, icon size, text size, visibilities and the highlight flag
         * restored.
         */
        public void clean() {
            if (streamView.subscription != null) {
                streamView.subscription.unsubscribe();
                streamView.subscription = null;
            }
            if (streamView.downloadSubscription != null) {
                streamView.downloadSubscription.unsubscribe();
                streamView.downloadSubscription = null;
            }
            if (streamView.actionSubscription != null) {
                streamView.actionSubscription.unsubscribe();
                streamView.actionSubscription = null;
            }
            this.title.setText(null);
            this.icon.getLayoutParams().width = streamView.getContext().getResources().getDimensionPixelSize(R.dimen.an_stream_icon_size);
            this.icon.getLayoutParams().height = streamView.getContext().getResources().getDimensionPixelSize(R.dimen.an_stream_icon_size);
            this.streamInfo.removeAllViews();
            this.streamInfo.setVisibility(View.VISIBLE);
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            this.highlight.setVisibility(View.GONE);
            this.liveText.setVisibility(View.GONE);
            streamView.showHighlight = false;
            this.toggleMenuButton(true);
            this.premiumView.setVisibility(View.GONE);
            this.downloadProgress.setVisibility(View.GONE);
            // This also removes the click listener set by the Builder, so a reused row needs its
            // listener set again.
            this.itemView.setOnClickListener(null);

            this.playIcon.setVisibility(View.VISIBLE);
            this.playIcon.setState(PlayButton.State.PAUSED);
        }
    }

}
