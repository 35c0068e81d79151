/*
 * Composite download button for one stream that shows its state by choosing which child view is
 * visible. setStream picks the starting look from the recordings manager and wires the clicks.
 * Download starts a recording download, tapping the progress view stops it, and the downloaded
 * icon opens a menu whose delete entry asks for confirmation through DownloadDialog before the
 * file is removed. Progress updates reach the view through setDownloadIndicatorState. setColor and
 * setFragmentManager should be called before these flows, because they read the stored colour and
 * manager.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import androidx.fragment.app.FragmentManager;
import androidx.core.widget.ImageViewCompat;
import androidx.appcompat.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.utils.SquareRelativeLayout;
import com.fenvitor.playerlibrary.model.Stream;
import com.facebook.shimmer.ShimmerFrameLayout;

public class DownloadIndicator extends SquareRelativeLayout implements PopupMenu.OnMenuItemClickListener {
    private ImageView download;
    private ImageView deleted;
    private View download_progress_view;
    private Stream stream;
    /**
     * Tint kept for the progress bar, which is looked up only when the downloading state is shown.
     */
    private int color;
    /**
     * Needed only to show the delete confirmation; while it is null the delete menu item does
     * nothing.
     */
    private FragmentManager fragmentManager;
    private ShimmerFrameLayout shimmerView;
    private ImageView shimmerImage;
    private ImageView successDownload;

    /**
     * Every constructor runs init, so the children exist whether the view is built in code or from
     * XML.
     */
    public DownloadIndicator(Context context) {
        super(context);
        init(context);
    }

    public DownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DownloadIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflate the layout for this composite view
        LayoutInflater.from(context).inflate(R.layout.an_download_indicator, this, true);
        download = findViewById(R.id.download_btn);
        download_progress_view = findViewById(R.id.download_progress_view);
        deleted = findViewById(R.id.deleted_btn);
        successDownload = findViewById(R.id.downloaded_btn);
        shimmerImage = findViewById(R.id.shimmer_image);
        shimmerView = findViewById(R.id.shimmer_view);
    }

    public void setColor(int color) {
        this.color = color;
        // Tints all four icons at once; the spinner gets the same colour later from the stored
        // field.
        ImageViewCompat.setImageTintList(download, ColorStateList.valueOf(color));
        ImageViewCompat.setImageTintList(deleted, ColorStateList.valueOf(color));
        ImageViewCompat.setImageTintList(shimmerImage, ColorStateList.valueOf(color));
        ImageViewCompat.setImageTintList(successDownload, ColorStateList.valueOf(color));
    }

    public void setStream(Stream stream) {
        this.stream = stream;
        // The starting look reflects only whether the recordings manager reports the stream as
        // downloaded; anything else starts as not downloaded until a status update arrives.
        if (RecordingsManager.getInstance().isDownloaded(stream)) {
            setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.DOWNLOADED));
        } else {
            setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED));
        }

        // Listeners are replaced on each setStream, so they always act on the latest stream.
        deleted.setOnClickListener(v -> {
            // The popup is anchored under the tapped icon and uses the stream actions style.
            final PopupMenu popupMenu = new PopupMenu(getContext(), v, Gravity.BOTTOM, 0, R.style.StreamActionsMenu);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.getMenuInflater().inflate(R.menu.stream_downloaded, popupMenu.getMenu());
            popupMenu.show();
        });

        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the downloading look before the download starts, so the tap gets
                // immediate feedback.
                setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.DOWNLOADING));
                // Records the download in analytics against the station that owns the stream's
                // channel, from the list screen.
                AnalyticsManager.getInstance().trackStreamAction(StationManager
                                .getInstance()
                                .getStationForChannel(stream.getChannel()
                                        .getId()),
                        stream,
                        AnalyticsManager.StreamAction.download,
                        AnalyticsManager.StreamActionScreen.list);
                RecordingsManager.getInstance().startDownload(stream);
            }
        });

        download_progress_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping while downloading cancels: the look resets first, then the download is
                // stopped.
                setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED));
                RecordingsManager.getInstance().stopDownload(stream);
            }
        });


    }

    public void setDownloadIndicatorState(RecordingStatus status) {
        // Each state shows exactly one of the progress view, download, deleted and success icons;
        // any other status leaves the views as they are.
        switch (status.status) {
            case DOWNLOADING: {
                download_progress_view.setVisibility(VISIBLE);
                download.setVisibility(GONE);
                deleted.setVisibility(GONE);
                successDownload.setVisibility(GONE);
                // The shimmer starts each time the downloading state is applied.
                shimmerView.startShimmerAnimation();
                ProgressBar spinner = findViewById(R.id.download_progress);
                spinner.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                if (status != null) {
                    spinner.setProgress(status.progress);
                    // At 99 or more the download is treated as finished. For example, progress 99
                    // shows the success icon and hides the progress view even though the status is
                    // still downloading.
                    if (status.progress >= 99) {
                        successDownload.setVisibility(VISIBLE);
                        download_progress_view.setVisibility(GONE);
                    }
                }
            }
            break;
            case NOT_DOWNLOADED: {
                download_progress_view.setVisibility(GONE);
                download.setVisibility(VISIBLE);
                deleted.setVisibility(GONE);
                successDownload.setVisibility(GONE);
            }
            break;
            case DOWNLOADED: {
                download_progress_view.setVisibility(GONE);
                download.setVisibility(GONE);
                deleted.setVisibility(VISIBLE);
                successDownload.setVisibility(GONE);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == R.id.delete_item) {
            if (fragmentManager != null) {
                DownloadDialog dialogFragment = new DownloadDialog();
                dialogFragment.setDownloadIndicator(this);
                dialogFragment.show(fragmentManager, "download_dialog");
            }
        }
        return false;
    }

    public void setFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
    }

    /**
     * Called by the confirmation dialog; it resets the look before asking the recordings manager
     * to delete the file.
     */
    public void removeDownloadedStream() {
        setDownloadIndicatorState(new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED));
        RecordingsManager.getInstance().deleteDownloadedFile(stream);

    }
}
