/*
 * Shows a small white text bubble as a dialog at given screen coordinates. newInstance packs x, y,
 * station id and phone into the fragment arguments, which the later steps read. onCreateDialog
 * removes the title and lets outside touches cancel, onCreateView builds the bubble, and onStart
 * positions the window. Tapping the bubble dismisses it and hands the station found by id,
 * together with the phone, to CTLManager.call.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.station.StationManager;

/**
 * Help bubble shown above the "call to listen" button of the player: explains the feature; tapping it calls.
 */
public class CTLHelpDialog extends DialogFragment {

    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_STATION = "station";
    private static final String KEY_PHONE = "phone";

    /**
     * The other methods read these arguments without a null check, so the dialog is meant to be
     * built through this factory.
     */
    public static CTLHelpDialog newInstance(int x, int y, String stationId, String phone) {
        CTLHelpDialog dialog = new CTLHelpDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_X, x);
        args.putInt(KEY_Y, y);
        args.putString(KEY_STATION, stationId);
        args.putString(KEY_PHONE, phone);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before any content is set, which onCreateDialog
        // comes ahead of.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView bubble = new TextView(getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.an_padding_half);
        bubble.setPadding(padding, padding, padding, padding);
        bubble.setBackgroundColor(Color.WHITE);
        bubble.setTextColor(Color.BLACK);
        bubble.setText(StringsManager.getInstance().getString(R.string.an_ctl_description));
        bubble.setOnClickListener(v -> {
            String stationId = getArguments().getString(KEY_STATION);
            String phone = getArguments().getString(KEY_PHONE);
            // The fragment manager is read before dismissing, because once dismissed the fragment
            // may no longer be attached to one.
            FragmentManager fragmentManager = getFragmentManager();
            // Allowing state loss lets the tap dismiss the bubble even after the activity has
            // saved its state.
            dismissAllowingStateLoss();
            CTLManager.getInstance().call(v.getContext(), fragmentManager,
                    StationManager.getInstance().getStation(stationId), phone);
        });
        return bubble;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // place the bubble at the position given by the player (the button's location minus an offset)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With TOP and START gravity, x and y are pixel offsets from the window's top-left
            // corner; with the default centred gravity they would be offsets from the centre.
            window.setGravity(Gravity.TOP | Gravity.START);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = getArguments().getInt(KEY_X);
            params.y = getArguments().getInt(KEY_Y);
            // Wrapping the content makes the window the size of the bubble instead of the default
            // dialog width.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
