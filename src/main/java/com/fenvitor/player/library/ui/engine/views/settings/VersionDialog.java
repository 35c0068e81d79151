/*
 * Dialog fragment that shows the profile uid as its title and the device's network and SIM
 * operator codes and names as its message. The positive button copies the uid to the clipboard.
 * The negative button only closes the dialog.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;

public class VersionDialog extends DialogFragment {

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Declared final because the anonymous click listener below captures it.
        final String applicationUuid = ProfileManager.getInstance().getUid();
        // getActivity() must be non-null here, so the dialog has to be created while the fragment
        // is attached.
        TelephonyManager telephonyManager =
                (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        builder.setTitle("App uid: " + applicationUuid);
        // Each value is read once, when the dialog is created, and is not refreshed while it stays
        // open.
        builder.setMessage("Network Operator: " + telephonyManager.getNetworkOperator() + "\n" +
                "Network Operator Name: " + telephonyManager.getNetworkOperatorName() + "\n" +
                "Sim Operator: " + telephonyManager.getSimOperator() + "\n" +
                "Sim Operator Name: " + telephonyManager.getSimOperatorName());
        builder.setPositiveButton(
                StringsManager.getInstance().getString(R.string.copy_to_clipboard),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard =
                                (ClipboardManager) getContext().getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                        // Only the uid is copied; the operator details shown in the message are
                        // not.
                        ClipData clip = ClipData.newPlainText("ApplicationUuid", applicationUuid);
                        clipboard.setPrimaryClip(clip);
                    }
                });

        // A null listener still closes the dialog on tap, since AlertDialog buttons dismiss by
        // default.
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_ok), null);

        return builder.create();
    }
}
