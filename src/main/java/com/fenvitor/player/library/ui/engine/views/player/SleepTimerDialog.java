/*
 * Lists sleep-timer durations in minutes and reports either the chosen one or a stop request to an
 * optional listener. Labels are built from a localized template with %@ replaced by each value.
 * The Stop timer button appears only while stopTimer is true, so setStopTimer must be called
 * before the dialog is created.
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

import java.util.ArrayList;
import java.util.List;

public class SleepTimerDialog extends DialogFragment {

    /**
     * Minutes in display order; the row position indexes straight into this array, so the third
     * row yields 30.
     */
    private static Long[] timers = {15L, 20L, 30L, 45L, 60L, 90L, 120L};
    /**
     * Defaults to true, so the Stop timer button shows unless setStopTimer(false) is called first.
     */
    private boolean stopTimer = true;

    private SleepTimerListener listener = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] settings = buildTimers();

        // Build alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title is uppercased with the default locale.
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_sleep_timer).toUpperCase())
               .setItems(settings, new DialogInterface.OnClickListener() {
                          // The position maps to timers[position], so tapping the first row passes
                          // 15; with no listener the tap only closes the dialog.
                          @Override
                          public void onClick(DialogInterface dialog, int position) {
                              //call listener
                              if (listener != null)
                                  listener.onSleepTimeSelected(timers[position]);
                          }
                      }
               );
        // Cancel sits in the positive slot with no listener and just closes the dialog; Stop timer
        // takes the negative slot.
        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_cancel), null);
        if (stopTimer) {
            builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_stop_timer), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onStopTimer();
                }
            });
        }
        return builder.create();
    }

    //region Accessors

    public void setListener(SleepTimerListener listener) {
        this.listener = listener;
    }

    public void setStopTimer(boolean stopTimer) {
        this.stopTimer = stopTimer;
    }

    private String[] buildTimers() {
        String format = StringsManager.getInstance().getString(R.string.an_stop_stream);

        //replace %@ in string with the minutes
        List<String> array = new ArrayList<>();
        for (Long timer : timers) {
            // With a template such as "Stop in %@ minutes", the value 45 gives "Stop in 45
            // minutes"; a template without %@ gives the same label on every row.
            array.add(format.replace("%@", timer.toString()));
        }

        return array.toArray(new String[array.size()]);
    }

    //endregion

    public static abstract class SleepTimerListener {
        /**
         * Minutes are passed boxed, straight from the timers array.
         */
        public abstract void onSleepTimeSelected(Long minutes);

        public abstract void onStopTimer();
    }
}
