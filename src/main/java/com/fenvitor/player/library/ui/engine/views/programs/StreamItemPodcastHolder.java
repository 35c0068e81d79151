/*
 * Extends the stream row for on-demand episodes with an expandable description, a status line, a
 * progress bar, a download indicator and an overflow menu for share, download, stop and delete.
 * bind runs the parent binding first, then applies colors from the view params and builds the info
 * labels. It then primes the progress bar from the player and opens two more subscriptions: one
 * for player progress, posted through the UI handler, and one for recording status. clean releases
 * both of these as well as the parent's player subscription. The premium callbacks only change the
 * right margins of the download indicator and the more button.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Handler;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.core.widget.ImageViewCompat;
import androidx.appcompat.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

class StreamItemPodcastHolder extends StreamItemHolder {
    /**
     * Shown while a download runs, in place of the more button, until a recording event reports
     * downloaded or not downloaded.
     */
    DownloadIndicator downloadIndicator;
    ImageView moreBtn;
    static final String TAG = StreamItemPodcastHolder.class.getSimpleName();

    private TextView itemDescription;
    private LinearLayout streamInfo;
    private ImageView expandItemIcon;
    private ProgressBar seekBar;

    /**
     * Progress callbacks post through this handler before touching the progress bar.
     */
    private Handler uiHandler;

    private Subscription progressSubscription;
    private Subscription recordingSubscription;

    /**
     * These use the same ids as the parent's lookups on the same itemView, so they point to the
     * same views the parent keeps privately.
     */
    private TextView itemName;
    private PlayButton playBtn;
    private ValueAnimator animator;
    private ProgramChannelViewParams programChannelViewParams;

    StreamItemPodcastHolder(ProgramChannelViewParams programChannelViewParams, View itemView, Handler uiHandler, FragmentManager fragManager) {
        super(programChannelViewParams, itemView);
        this.programChannelViewParams = programChannelViewParams;
        this.uiHandler = uiHandler;

        playBtn = (PlayButton) itemView.findViewById(R.id.play_btn);
        itemName = (TextView) itemView.findViewById(R.id.item_name);
        downloadIndicator = (DownloadIndicator) itemView.findViewById(R.id.download_indicator);
        moreBtn = (ImageView) itemView.findViewById(R.id.more_btn);
        itemDescription = (TextView) itemView.findViewById(R.id.item_description);
        streamInfo = (LinearLayout) itemView.findViewById(R.id.stream_info);
        expandItemIcon = (ImageView) itemView.findViewById(R.id.an_expand_item_icon);
        seekBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

        // Set once per holder; bind later only changes the indicator's stream and color.
        downloadIndicator.setFragmentManager(fragManager);
    }

    @Override
    void clean() {
        super.clean();

        // super.clean has already released the player subscription. Resetting these two to null
        // makes repeated calls do nothing.
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
            progressSubscription = null;
        }
        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
            recordingSubscription = null;
        }
    }


    @Override
    void bind(StreamItem item) {
        super.bind(item);
        Stream stream = item.getStream();

        // Every bind reapplies the view params' colors, tinting the progress drawable, more button
        // and expand icon, so a reused row never keeps stale styling.
        itemView.setBackgroundColor(programChannelViewParams.getChannelCardBackground());
        itemName.setTextColor(programChannelViewParams.getChannelCardTextColor());
        itemDescription.setTextColor(programChannelViewParams.getChannelCardTextColor());
        playBtn.setColor(programChannelViewParams.getCtaBackgroundColor());
        moreBtn.setColorFilter(programChannelViewParams.getChannelCardTextColor(), PorterDuff.Mode.SRC_ATOP);
        seekBar.getProgressDrawable().setColorFilter(programChannelViewParams.getProgressColor(), PorterDuff.Mode.SRC_ATOP);
        ImageViewCompat.setImageTintList(expandItemIcon, ColorStateList.valueOf(programChannelViewParams.getChannelCardTextColor()));
        downloadIndicator.setColor(programChannelViewParams.getChannelCardTextColor());

        downloadIndicator.setStream(stream);

        setupStreamInfo(stream);
        // The shared ExpandableItemUtil drives whether the description is expanded and how the
        // expand icon looks for this item.
        ExpandableItemUtil.getInstance().loadExpandLogic(item, itemDescription, expandItemIcon, animator);

        // Runs before the progress subscription, so the bar shows the last known position and the
        // play button matches the player before any new event arrives.
        setupSeekBar(stream);

        progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent(event -> {
            if (event == null || event.getEntry() == null) {
                Log.e(TAG, "Progress event received incomplete....");
                return;
            }
            // Only progress for this stream's entry reaches the bar, matched by id ignoring case,
            // and the update is posted to the UI handler.
            if (stream.getId().equalsIgnoreCase(event.getEntry().getId()))
                uiHandler.post(() -> {
                    seekBar.setProgress(event.getProgress());
                });
        });

        setupMenu(stream);
    }

    private void setupSeekBar(Stream stream) {
        seekBar.setVisibility(View.VISIBLE);
        // The bar's max is the stream duration cut to an int, so progress values must be on the
        // same scale.
        seekBar.setMax(stream.getDuration().intValue());

        // If this stream is the current one, whether playing or paused, the bar takes the player's
        // latest progress. Otherwise it takes the progress the player keeps for this particular
        // stream.
        if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
            playBtn.setState(PlayButton.State.PLAYING);
            seekBar.setProgress(PlayerManager.getInstance().getLastProgress());
        } else if (PlayerManager.getInstance().isStreamPaused(stream.getId())) {
            playBtn.setState(PlayButton.State.PAUSED);
            seekBar.setProgress(PlayerManager.getInstance().getLastProgress());
        } else {
            playBtn.setState(PlayButton.State.PAUSED);
            seekBar.setProgress(PlayerManager.getInstance().getLastProgress(stream));
        }
    }

    private void setupStreamInfo(Stream stream) {
        // Labels are rebuilt on every bind, so a reused row drops the previous stream's labels.
        streamInfo.removeAllViews();

        // LIVE takes priority over NEW. A live stream shows only that label, while any other
        // stream may show NEW and then always gets its age and its duration.
        if (stream.getLive()) {
            TextView streamStatus = createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_live).toUpperCase());
            streamInfo.addView(streamStatus);

        } else if (RecordingsManager.getInstance().isNew(stream)) {
            TextView streamStatus = createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_new).toUpperCase());
            streamInfo.addView(streamStatus);
        }

        if (!stream.getLive()) {
            TextView streamCreationTime = createStreamInfoView(false, DateUtil.getTimeAgo(stream.getCreationTime()));
            streamInfo.addView(streamCreationTime);

            TextView streamDuration = createStreamInfoView(false, TimeUtil.formatTime(stream.getDuration().longValue()));
            streamInfo.addView(streamDuration);
        }

        // insert a bullet separator after each info label, skipping over the inserted separator
        if (streamInfo.getChildCount() > 1) {
            // Example: with labels [NEW, age, duration] (3 children), a bullet goes in at index 1,
            // the loop moves to 2 and a bullet goes in at 3, giving 5 children. Index 4 then ends
            // the loop, so no bullet follows the last label. A lone LIVE label skips the loop.
            for (int index = 0; index < streamInfo.getChildCount() - 1; index++) {
                if (streamInfo.getChildAt(index) instanceof TextView) {
                    index++;
                    TextView separator = createStreamInfoView(false, "\u2022");
                    separator.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Each bullet is 36 px wide, wraps its height and is centered horizontally
                    // within that width.
                    streamInfo.addView(separator, index, new LinearLayout.LayoutParams(36,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    private void setupMenu(Stream stream) {
        // Each recording event updates the indicator. When the status becomes downloaded or not
        // downloaded, the indicator is hidden and the more button is shown and clickable again.
        recordingSubscription = RecordingsManager.getInstance().subscribe(stream, recordingEvent -> {
            downloadIndicator.setDownloadIndicatorState(recordingEvent);

            if (recordingEvent.status == RecordingStatus.Status.DOWNLOADED ||
                    recordingEvent.status == RecordingStatus.Status.NOT_DOWNLOADED) {
                downloadIndicator.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                moreBtn.setClickable(true);
            }
        });

        moreBtn.setOnClickListener(view -> {
            // A new popup is built on every tap, anchored to the button at the bottom and styled
            // by StreamActionsMenu.
            PopupMenu popup = new PopupMenu(itemView.getContext(), view, Gravity.BOTTOM, 0,
                    R.style.StreamActionsMenu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Share and download return true. Delete and stop do their work and then fall
                    // through to return false.
                    if (item.getItemId() == R.id.share_item) {
                        Log.d(TAG, "share stream");
                        ShareManager.getInstance().shareStream(stream);

                        return true;
                    } else if (item.getItemId() == R.id.download_item) {
                        Log.d(TAG, "start download");

                        // INVISIBLE, rather than GONE, keeps the more button's space in the layout
                        // while the indicator takes over; the recording subscription above brings
                        // the button back.
                        downloadIndicator.setVisibility(View.VISIBLE);
                        moreBtn.setVisibility(View.INVISIBLE);
                        moreBtn.setClickable(false);

                        // The download is reported to analytics against the channel's station
                        // before it is started.
                        AnalyticsManager.getInstance().trackStreamAction(
                                StationManager.getInstance().getStationForChannel(stream.getChannel().getId()),
                                stream,
                                AnalyticsManager.StreamAction.download,
                                AnalyticsManager.StreamActionScreen.preview);

                        RecordingsManager.getInstance().startDownload(stream);
                        return true;

                    } else if (item.getItemId() == R.id.delete_item) {
                        // A personal recording is deleted as such. A downloaded file is removed
                        // only when the stream is not a personal recording.
                        if (Util.isPersonalRecording(stream)) {
                            Log.d(TAG, "delete personal download");
                            RecordingsManager.getInstance().deletePersonalRecording(stream);

                        } else if (RecordingsManager.getInstance().isDownloaded(stream)) {
                            Log.d(TAG, "deleteDownloadedFile");
                            RecordingsManager.getInstance().deleteDownloadedFile(stream);
                        }
                    } else if (item.getItemId() == R.id.stop_download) {
                        Log.d(TAG, "stop download");
                        RecordingsManager.getInstance().stopDownload(stream);
                    }
                    return false;
                }
            });
            popup.getMenuInflater().inflate(R.menu.share_actions, popup.getMenu());

            // Exactly one branch runs, in this order: a downloaded or personal item gets delete, a
            // download in progress gets stop, and download is shown only for a downloadable stream
            // whose channel passes the premium subscription check.
            if (RecordingsManager.getInstance().isDownloaded(stream) || Util.isPersonalRecording(stream)) {
                popup.getMenu().findItem(R.id.delete_item).setVisible(true);

            } else if (RecordingsManager.getInstance().isDownloading(stream)) {
                popup.getMenu().findItem(R.id.stop_download).setVisible(true);

            } else if (StreamListUtility.streamCanBeDownloaded(stream) && !channelIsPremiumAndUserNotSubscribed(stream.getChannel())) {
                popup.getMenu().findItem(R.id.download_item).setVisible(true);

            } else {
                popup.getMenu().findItem(R.id.download_item).setVisible(false);
            }
            popup.show();
        });
    }

    @Override
    void onPremiumPurchase() {
        super.onPremiumPurchase();
        // Once premium is purchased, all margins on both the download indicator and the more
        // button are cleared.
        ConstraintLayout.LayoutParams iconLayoutParams = (ConstraintLayout.LayoutParams) downloadIndicator.getLayoutParams();
        iconLayoutParams.setMargins(0, 0, 0, 0);

        iconLayoutParams = (ConstraintLayout.LayoutParams) moreBtn.getLayoutParams();
        iconLayoutParams.setMargins(0,0,0,0);
    }

    @Override
    void onPremiumNotPurchased() {
        super.onPremiumNotPurchased();
        ConstraintLayout.LayoutParams iconLayoutParams = (ConstraintLayout.LayoutParams) downloadIndicator.getLayoutParams();
        // Without premium, both icons get a right margin of an_padding_double, with the dimension
        // cut to whole pixels.
        int right = (int) itemView.getResources().getDimension(R.dimen.an_padding_double);
        int bottom = 0;
        iconLayoutParams.setMargins(0, 0, right, bottom);


        iconLayoutParams = (ConstraintLayout.LayoutParams) moreBtn.getLayoutParams();
        iconLayoutParams.setMargins(0, 0, right, bottom);
    }
}
