/*
 * Builds a dialog that edits an AlarmState: a switch, a time picker, and one checkbox per week day
 * ordered from the locale's first day. The state and listener are set before the dialog is
 * created; with no state, a fresh one is used. On OK, the checked days, the picked time and the
 * switch are written back into the same AlarmState object, which then goes to the listener's
 * onSave. Cancel calls onCancel.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Alarm clock editor: on/off, time and repeat week days. The edited state goes to the listener on save.
 */
public class AlarmDialog extends DialogFragment {

    /**
     * Edited in place, so the caller's object changes on OK even when no listener is set.
     */
    private AlarmState alarmState;
    private AlarmDialogListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (alarmState == null) {
            alarmState = new AlarmState();
        }
        // The picker starts from the stored alarm time, or from now when none is stored.
        final Calendar date = alarmState.getAlarmDate() != null ? alarmState.getAlarmDate() : Calendar.getInstance();

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);

        final Switch enabledSwitch = new Switch(getActivity());
        enabledSwitch.setText(StringsManager.getInstance().getString(R.string.an_alarm));
        enabledSwitch.setChecked(alarmState.isEnabled());
        content.addView(enabledSwitch);

        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(date.get(Calendar.MINUTE));
        content.addView(timePicker);

        // repeat days, starting with the locale's first day of the week
        LinearLayout daysRow = new LinearLayout(getActivity());
        // Short weekday names are indexed by Calendar.DAY_OF_WEEK values 1 to 7 (index 0 is
        // unused), so dayNames[day] can use the day value directly.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        final List<CheckBox> dayBoxes = new ArrayList<>();
        final List<Integer> days = new ArrayList<>();
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Rotates 1 to 7 to start at the locale's first day. For example, with firstDay 2
            // (Monday): i=0 gives (1+0)%7+1=2, i=5 gives 6%7+1=7 (Saturday), and i=6 gives 7%7+1=1
            // (Sunday).
            int day = (firstDay - 1 + i) % 7 + 1;
            CheckBox box = new CheckBox(getActivity());
            box.setText(dayNames[day]);
            box.setChecked(alarmState.getRepeatCalendarDays().contains(day));
            daysRow.addView(box);
            dayBoxes.add(box);
            // days runs parallel to dayBoxes, so index i in both lists refers to the same week day
            // when the checked boxes are mapped back on OK.
            days.add(day);
        }
        HorizontalScrollView daysScroll = new HorizontalScrollView(getActivity());
        daysScroll.addView(daysRow);
        content.addView(daysScroll);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_alarm).toUpperCase())
                .setView(scrollView)
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_ok), (dialog, which) -> {
                    List<Integer> repeatDays = new ArrayList<>();
                    // Checked days are collected in display order, not in numeric order.
                    for (int i = 0; i < dayBoxes.size(); i++) {
                        if (dayBoxes.get(i).isChecked()) {
                            repeatDays.add(days.get(i));
                        }
                    }
                    // The date is rebuilt from today at the picked time with seconds and
                    // milliseconds zeroed; the previously stored date is not reused.
                    Calendar alarmDate = Calendar.getInstance();
                    alarmDate.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    alarmDate.set(Calendar.MINUTE, timePicker.getMinute());
                    alarmDate.set(Calendar.SECOND, 0);
                    alarmDate.set(Calendar.MILLISECOND, 0);
                    // Repeating alarms keep today's date even if the time has passed. A one-time
                    // alarm moves a day forward even when the picked minute is the current one,
                    // because the zeroed seconds make it not later than now: at 10:30:20, picking
                    // 10:30 gives tomorrow at 10:30.
                    if (repeatDays.isEmpty() && alarmDate.getTimeInMillis() <= System.currentTimeMillis()) {
                        // a one-time alarm at a time already past today rings tomorrow
                        alarmDate.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    alarmState.setAlarmDate(alarmDate);
                    alarmState.setRepeatCalendarDays(repeatDays);
                    alarmState.setEnabled(enabledSwitch.isChecked());
                    if (listener != null) {
                        listener.onSave(alarmState);
                    }
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                });
        return builder.create();
    }

    public void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    public void setListener(AlarmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Callers must implement both callbacks; neither has a default.
     */
    public static abstract class AlarmDialogListener {
        public abstract void onSave(AlarmState alarmState);

        public abstract void onCancel();
    }
}
