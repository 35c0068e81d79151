/*
 * Asks the user to confirm removing a downloaded episode. The caller sets the indicator before
 * showing the dialog, and a yes answer calls back into that indicator to delete the file and reset
 * its look.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

public class DownloadDialog extends DialogFragment {

    private DownloadIndicator downloadIndicator;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If no indicator was set before showing, no dialog is built.
        if (downloadIndicator == null) {
            return null;
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(StringsManager.getInstance().getString(R.string.an_remove_downloaded_episode_message));

        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Re-checked at click time, since setDownloadIndicator may have replaced the
                // reference with null.
                if (downloadIndicator != null) {
                    downloadIndicator.removeDownloadedStream();
                }
            }
        });

        // With a null listener, No just dismisses the dialog.
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setDownloadIndicator(DownloadIndicator di) {
        downloadIndicator = di;
    }
}
