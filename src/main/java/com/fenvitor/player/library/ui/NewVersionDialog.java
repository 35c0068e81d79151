/*
 * Shows an update prompt whose OK button opens the app's store page through a market details URI
 * built from the package name. However the dialog closes, by either button or by back press,
 * onCancel or onDismiss routes to onClosed. onClosed then calls startPlayer on the hosting
 * activity, cast to SplashActivity.
 */
package com.fenvitor.player.library.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * This is a simple dialog that opens the appropriate google play page when OK pressed
 */
public class NewVersionDialog extends DialogFragment {
    private static final String TAG = NewVersionDialog.class.getSimpleName();
    /**
     * Guards onClosed, since a cancel is followed by a dismiss and both overrides call it;
     * startPlayer runs at most once per instance.
     */
    private boolean closed = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_update_dialog_title));
        builder.setMessage(StringsManager.getInstance().getString(R.string.an_update_dialog_message));

        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_update_dialog_ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // After this click the alert closes itself, so onDismiss still starts the player.
                intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_update_dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // A back press cancels the dialog, which also reaches onClosed.
        builder.setCancelable(true);

        return builder.create();
    }

    private void onClosed() {
        // Skipped when the fragment is no longer attached, since getActivity then returns null.
        if (!closed && getActivity() != null) {
            closed = true;
            ((SplashActivity) getActivity()).startPlayer();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(TAG, "onCancel");
        onClosed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss");
        onClosed();
    }
}
