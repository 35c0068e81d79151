/*
 * Shows an alert listing chat profile names under a localized title and reports the tapped name to
 * a ChatSelectedListener. Set the profiles and the listener before the dialog is created, because
 * onCreateDialog copies the list into an array at that moment.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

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

public class ChatDialog extends DialogFragment {
    private ChatSelectedListener listener = null;
    private List<String> chatProfiles = new ArrayList<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The array fixes the items, so later changes to the list do not reach a dialog that is
        // already built.
        final String[] chatProfilesAsArray = chatProfiles.toArray(new String[chatProfiles.size()]);
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_chat_as))
               .setItems(chatProfilesAsArray, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // With no listener set, a tap just closes the list without reporting
                       // anything.
                       if (listener != null)
                           listener.onChatSelected(chatProfilesAsArray[which]);
                   }
               });

        return builder.create();
    }

    public void setListener(ChatSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setChatProfiles(List<String> profiles) {
        this.chatProfiles = profiles;
    }

    public static abstract class ChatSelectedListener {
        public abstract void onChatSelected(String chatProfile);
    }
}
