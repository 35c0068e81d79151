/*
 * Keeps a phone number per station id in memory and places calls to it. Each new number is pushed
 * to a per-station replay subject, so subscribers get the latest number. A call either opens the
 * dialer at once or shows a dialog that runs the React Native view "CTLPopup", depending on a
 * stored warning flag. Confirming in that view clears the flag, so later calls dial without the
 * dialog. The flag lives in private SharedPreferences that initialize opens, or that call opens
 * lazily.
 */
package com.fenvitor.player.library.managers.entry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.react.PlayerModule;
import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.react.ReactListener;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class CTLManager {

    public static CTLManager getInstance() {
        return instance;
    }

    /**
     * The singleton is created eagerly, but sharedPreferences stays null until initialize or a
     * call runs.
     */
    private static final CTLManager instance = new CTLManager();

    /**
     * When this key is absent the warning counts as on, so the first call on a fresh install shows
     * the dialog.
     */
    private static final String KEY_CTL_SHOW_WARNING = "show_warning";

    private SharedPreferences sharedPreferences;

    private HashMap<String, String> phoneMap = new HashMap<String, String>();
    /**
     * A subject and its main-thread view are created together in getPhoneSubject and stored under
     * the same station id.
     */
    private HashMap<String, Subject<String, String>> phoneSubjects = new HashMap<>();
    private HashMap<String, Observable<String>> phoneObservables = new HashMap<>();

    /**
     * Calling this again replaces the preferences handle; the phone map and subjects are kept.
     */
    public static void initialize(Context context) {
        CTLManager manager = getInstance();
        manager.sharedPreferences = context.getSharedPreferences(CTLManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private CTLManager() {

    }

    /**
     * Created on first use, so a subject can exist before any phone is set for that station. A
     * size-1 replay means a late subscriber receives only the most recent number.
     */
    public Subject<String, String> getPhoneSubject(String stationId) {
        Subject<String, String> subject = phoneSubjects.get(stationId);
        if(subject==null) {
            subject = ReplaySubject.createWithSize(1);
            Observable<String> observable =  subject.observeOn(AndroidSchedulers.mainThread());
            phoneSubjects.put(stationId, subject);
            phoneObservables.put(stationId, observable);
        }
        return subject;
    }

    /**
     * The stream is used only when dialling directly. The dialog receives just the station id,
     * phone and message, and its own tracking passes a null stream.
     */
    public void call(Context context, FragmentManager fragmentManager, Station station, String phoneNumber, String message, Stream stream) {
        if (sharedPreferences == null) {
            initialize(context);
        }
        // The flag defaults to true, so the direct path is taken only after it has been stored as
        // false.
        if(!sharedPreferences.getBoolean(KEY_CTL_SHOW_WARNING, true)) {
            Actions.openPhoneDialer(context, phoneNumber);
            trackCallAction(station, phoneNumber, stream);
        } else {
            // A null station gives the dialog a null id, which leaves the dialog's station
            // unresolved and skips its tracking.
            DialogFragment dialog = CTLDialog.newInstance(station != null ? station.getId() : null, phoneNumber, message);
            dialog.show(fragmentManager, "dialog");
        }
    }

    public void call(Context context, FragmentManager fragmentManager, Station station, String phoneNumber) {
        call(context, fragmentManager, station, phoneNumber, null, null);
    }

    /**
     * Does nothing for a null station; if setPhone was never called for the id, the phone passed
     * on is null.
     */
    public void call(Context context, FragmentManager fragmentManager, Station station, Stream stream) {
        if(station!=null) {
            call(context, fragmentManager, station, phoneMap.get(station.getId()), null, stream);
        }
    }

    /**
     * sharedPreferences must already be set by initialize or an earlier call. commit writes to
     * disk synchronously before returning.
     */
    public void setCTLSHOWWarning(boolean show) {
        sharedPreferences.edit().putBoolean(KEY_CTL_SHOW_WARNING, show).commit();
    }

    /**
     * Get phone
     */
    public String getPhone(String stationId) {
        return phoneMap.get(stationId);
    }

    /**
     * Is station CTL enabled
     */
    public boolean hasPhone(String stationId) {
        // A station with no entry gives null, which is treated as having no phone.
        return !StringUtil.isStringEmpty(phoneMap.get(stationId));
    }

    /**
     * Track the action.
     */
    private void trackCallAction(Station station, String phone, Stream stream) {
        // Analytics need a Station object, so calls made without one are not tracked.
        if(station!=null) {
            AnalyticsManager.getInstance().trackCallAction(station, phone, stream);
        }
    }

    /**
     * Set phone for a stationId
     */
    public void setPhone(String stationId, String phone) {
        // The map is updated before the subject is notified, so a subscriber that calls getPhone
        // sees the new number.
        phoneMap.put(stationId, phone);
        getPhoneSubject(stationId).onNext(phone);
    }

    /**
     * Dialog that hosts the React view and receives its button events through a ReactListener
     * registered in PlayerModule under listenrId.
     */
    public static class CTLDialog extends DialogFragment {
        private static final String TAG = "CTLManager$CTLDialog";
        private static final String KEY_STATION = "station";
        private static final String KEY_PHONE = "phone";
        private static final String KEY_MESSAGE = "message";
        private ReactListener listener = null;
        /**
         * The same fixed id is used by every instance; it is passed to React as uiComponentId so
         * that the view's callbacks reach this listener.
         */
        private int listenrId = 1001;

        private Station station;

        /**
         * Leaves out the message, so onCreateDialog falls back to the localized default warning.
         */
        public static CTLDialog newInstance(String stationId, String phoneNumber) {
            CTLDialog dialogFragment = new CTLDialog();
            Bundle arguments = new Bundle();
            arguments.putString(KEY_STATION, stationId);
            arguments.putString(KEY_PHONE, phoneNumber);
            dialogFragment.setArguments(arguments);
            return dialogFragment;
        }

        public static CTLDialog newInstance(String stationId, String phoneNumber, String message) {
            CTLDialog dialogFragment = new CTLDialog();
            Bundle arguments = new Bundle();
            arguments.putString(KEY_STATION, stationId);
            arguments.putString(KEY_PHONE, phoneNumber);
            arguments.putString(KEY_MESSAGE, message);
            dialogFragment.setArguments(arguments);
            return dialogFragment;
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
            // The listener is set only in onCreateDialog, so a dialog that was never built
            // unregisters nothing.
            if(listener!=null) {
                PlayerModule.unregisterUIComponent(listenrId);
                listener = null;
            }
        }

        @Override
        public @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {

            final String stationId = getArguments().getString(KEY_STATION);
            final String phoneNumber = getArguments().getString(KEY_PHONE);

            // If StationManager is not initialized, station stays null and done skips the
            // analytics call.
            if(StationManager.getInstance()!=null) {
                station = StationManager.getInstance().getStation(stationId);
            }

            // The cast requires the hosting activity to be a ReactActivity; any other activity
            // throws ClassCastException here.
            final ReactActivity currentActivity = (ReactActivity) getActivity();

            final ReactRootView uiView = new ReactRootView(getContext());
            Bundle overrides = new Bundle();
            overrides.putString("ctl_number", phoneNumber);
            // Bundle.getString with a default also returns the default when the stored value is
            // null, as it is when call passed a null message.
            overrides.putString("ctl_message", getArguments().getString(KEY_MESSAGE, StringsManager.getInstance().getString(R.string.an_ctl_listen_warning)));
            overrides.putInt("uiComponentId", listenrId);
            // The overrides become the initial properties of the "CTLPopup" React component, which
            // gets the number, message and listener id.
            uiView.startReactApplication(currentActivity.getReactInstanceManager(), "CTLPopup", overrides);

            listener = new ReactListener() {
                @Override
                public void finish() {
                    Log.d(TAG, "finish");
                    // Dismissing while allowing state loss avoids an exception if the activity
                    // state was already saved.
                    dismissAllowingStateLoss();
                }

                @Override
                public void done() {
                    // The flag is written first, so the next call goes straight to the dialer even
                    // though this dialog is not dismissed here.
                    CTLManager.getInstance().setCTLSHOWWarning(false);
                    // the warning is answered: dial, as a call does once it was
                    Actions.openPhoneDialer(getActivity(), phoneNumber);
                    CTLManager.getInstance().trackCallAction(station, phoneNumber, null);
                }
                @Override
                public void openStream(String id) {
                    //this is a modal, we don't open streams from here
                }

                @Override
                public void openStream(HashMap<String, Object> options, String streamId) {

                }

                @Override
                public void openView(String view, ReadableMap properties) {

                }
            };
            // Registration happens on every onCreateDialog, and onDestroy removes it.
            PlayerModule.registerUIComponent(listenrId, listener);

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(uiView);

            return builder.create();
        }

        @Override
        public void onResume() {
            super.onResume();
            Dialog dlg = getDialog();
            // Sizing is done in onResume because the dialog window exists by then. The width comes
            // from a dimension resource and the height wraps the content.
            dlg.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.an_ctl_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));//Color.TRANSPARENT
        }
    }
}
