/*
 * Asks the user to confirm starting a recording, with a do-not-ask-again checkbox inflated from a
 * custom layout. Yes starts recording through the player manager. Both Yes and No save the opt-out
 * when the box is checked, while cancelling by other means only logs.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;

public class RecordingDialog extends DialogFragment {
    private static final String TAG = RecordingDialog.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(StringsManager.getInstance().getString(R.string.an_audio_recording_start_dialog_message));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; the builder places it as the dialog's content below the
        // message.
        View customView = inflater.inflate(R.layout.an_app_share_dialog, null);

        // Declared final so both button listeners can read the checkbox state at tap time.
        final CheckBox box = (CheckBox) customView.findViewById(R.id.skip);
        box.setText(StringsManager.getInstance().getString(R.string.an_do_not_ask_again));

        builder.setView(customView);

        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The opt-out is stored before recording is asked to start.
                if (box.isChecked()) {
                    // don't show again dialog
                    RecordingsManager.getInstance().setDoNotShowRecordingMessage();
                }

                // start record
                PlayerManager.getInstance().startRecording();

                //a toast will be displayed by the rec button
            }
        });

        // No only records the opt-out; it does not start recording, so the record button stays in
        // its STOP look.
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (box.isChecked()) {
                    // don't ask again
                    RecordingsManager.getInstance().setDoNotShowRecordingMessage();
                }
            }
        });

        // The dismiss and cancel handlers only log, so cancelling with back or a tap outside
        // neither starts recording nor saves the checkbox.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss");
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "onDismiss");
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
