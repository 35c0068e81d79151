/*
 * Shows the localized report reasons in an AlertDialog and passes the matching server reason
 * string to a listener. Displayed labels and server values are paired by index, so tapping
 * position which sends serverReasons().get(which); cancel does nothing.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.util.Arrays;
import java.util.List;

public class ChatReportCommentDialog extends DialogFragment {

    /**
     * Receives the server reason code, not the displayed label.
     */
    public static abstract class ChatCommentListener {
        public abstract void onSelected(String reason);
    }

    /**
     * May be null, in which case a selection is ignored.
     */
    private ChatCommentListener listener = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Captured for the lambda, which reads the listener at tap time.
        ChatReportCommentDialog parentFragment = this;
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_report_content))
                .setItems(getReasons(), (dialog,which) -> {
                        if(parentFragment.listener != null) {
                            //the items are shown in one language but listed as constants
                            parentFragment.listener.onSelected(serverReasons().get(which));
                        }
                    })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), (dialog, id) -> { });
        return builder.create();
    }

    public void setListener(ChatCommentListener listener) {
        this.listener = listener;
    }

    /**
     * The order must match serverReasons: index 0 is spam and index 1 is inappropriate. Example:
     * tapping the second row sends "inappropriate".
     */
    private String[] getReasons() {
        List<String> list = Arrays.asList(
                StringsManager.getInstance().getString(R.string.an_spam),
                StringsManager.getInstance().getString(R.string.an_inappropriate));
        return list.toArray(new String[list.size()]);
    }

    private List<String> serverReasons() {
        // Constant codes, sent whatever the display language.
        return Arrays.asList("spam", "inappropriate");
    }
}
