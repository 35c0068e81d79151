/*
 * Builds the modal that asks the user whether to share the app, with a checkbox to stop future
 * prompts. Both buttons save the checkbox choice through AppShareManager. Both also record the
 * answer in analytics against the station found by ApplicationManager's last station id. Only the
 * positive button goes on to AppShareManager.executeShareAction, which opens the share flow on the
 * hosting activity.
 */
package com.fenvitor.player.library.managers.ads;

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
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Station;

public class AppShareDialog extends DialogFragment {

    private static final String TAG = AppShareDialog.class.getSimpleName();

    private boolean yes = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The builder, and later the share action, both use the hosting activity returned by
        // getActivity().
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(StringsManager.getInstance().getString(R.string.an_share_app_dialog_message));

        // "do not ask again" checkbox
        View checkBoxView = LayoutInflater.from(getContext()).inflate(R.layout.an_app_share_dialog, null);
        // Declared final so both button listeners read the same checkbox state at the moment of
        // the click.
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.skip);
        checkBox.setText(StringsManager.getInstance().getString(R.string.an_do_not_ask_again));
        builder.setView(checkBoxView);

        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The do-not-ask flag is saved whichever button is pressed, but only when the box
                // is ticked; leaving it unticked never clears a flag saved earlier.
                if (checkBox.isChecked()) {
                    AppShareManager.getInstance().setDoNotShare();
                }

                //analytics
                Station station = StationManager.getInstance().getStation(ApplicationManager.getLastStationId());
                // Records the yes answer against the station whose id ApplicationManager reports
                // as the last one.
                AnalyticsManager.getInstance().trackShareDialogAction(station, AnalyticsManager.Action.share_dialog_yes);

                yes = true;
                // The share flow starts from inside the click handler; the alert closes itself
                // after any button click.
                AppShareManager.getInstance().executeShareAction(getActivity());
            }
        });
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (checkBox.isChecked()) {
                    AppShareManager.getInstance().setDoNotShare();
                }

                //analytics
                Station station = StationManager.getInstance().getStation(ApplicationManager.getLastStationId());
                // A no answer only records analytics. No share is started and KEY_SHARED stays
                // unset, so the prompt can come back later unless the box was ticked.
                AnalyticsManager.getInstance().trackShareDialogAction(station, AnalyticsManager.Action.share_dialog_no);

            }
        });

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

        return builder.create();
    }
}
