/*
 * Shows a titled list of three stream-quality choices; tapping one passes the matching quality to
 * the channels manager, reports it to analytics and then notifies an optional listener. The
 * listener is read at tap time, so setListener works before or after the dialog is shown.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;

public class QualityDialog extends DialogFragment {
    private QualitySelectedListener listener = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //prepare dialog
        final String[] settings = new String[3];
        settings[0] = StringsManager.getInstance().getString(R.string.an_high);
        settings[1] = StringsManager.getInstance().getString(R.string.an_medium);
        settings[2] = StringsManager.getInstance().getString(R.string.an_low);

        // This array runs parallel to settings: index 0 is High, 1 is Med and 2 is Low. The tapped
        // row position therefore picks the quality directly; for example, tapping the second row
        // (position 1) selects Med.
        final ChannelsManager.Quality[] qualities = new ChannelsManager.Quality[3];
        qualities[0] = ChannelsManager.Quality.High;
        qualities[1] = ChannelsManager.Quality.Med;
        qualities[2] = ChannelsManager.Quality.Low;

        // Build alert dialog
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_stream_quality)).setItems(settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                ChannelsManager.Quality quality = qualities[position];

                // The quality goes to the channels manager before analytics and the listener run,
                // so the listener is called only after the change has been handed off.
                ChannelsManager.getInstance().setQuality(quality);
                AnalyticsManager.getInstance().trackChangeQualityAction(quality);

                if (listener != null) listener.onQualitySelected();
            }
        });
        // Cancel has no listener, so it only closes the dialog and leaves the quality and the
        // listener untouched.
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null);
        return builder.create();
    }

    public void setListener(QualitySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The callback takes no arguments, so implementers learn the new value elsewhere; only the
     * fact that a selection was made is passed.
     */
    public static abstract class QualitySelectedListener {
        public abstract void onQualitySelected();
    }
}
