/*
 * Builds a single-choice dialog that lists the localizations of the current application and
 * pre-checks the one whose id matches the active localization. Picking a row stores the lowercased
 * id as the language and reports it to analytics. It then asks for that language's strings under
 * the configured application name and dismisses the dialog. The dialog title and the Cancel label
 * come from the already loaded strings.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.playerlibrary.model.Localization;

import java.util.ArrayList;
import java.util.List;

/**
 * Language choice among the application's localizations; the choice is stored and its strings are loaded.
 */
public class LanguageDialog extends DialogFragment {

    private static final String TAG = LanguageDialog.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The names array and the click handler both index this one local list, so a position
        // always maps back to the same localization; the list stays empty when there is no
        // application or no localizations, leaving only the Cancel button.
        final List<Localization> localizations = new ArrayList<>();
        if (ApplicationManager.getInstance().getApplication() != null
                && ApplicationManager.getInstance().getApplication().getLocalizations() != null) {
            localizations.addAll(ApplicationManager.getInstance().getApplication().getLocalizations());
        }
        String[] names = new String[localizations.size()];
        // -1 checks no row; it stays -1 when there is no current localization or no id matches.
        int checked = -1;
        Localization current = LocalizationManager.getInstance().getLocalization();
        for (int i = 0; i < names.length; i++) {
            names[i] = localizations.get(i).getName();
            // Rows match by id, not by name; if several rows share the current id, the last of
            // them ends up checked.
            if (current != null && localizations.get(i).getId().equals(current.getId())) {
                checked = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_language))
                .setSingleChoiceItems(names, checked, (dialog, position) -> {
                    String language = localizations.get(position).getId().toLowerCase();
                    LocalizationManager.getInstance().setLanguage(language);
                    AnalyticsManager.getInstance().trackChangeLanguageAction(language);
                    // The result arrives only through the two callbacks, which just log, and the
                    // dialog is dismissed without waiting for them.
                    StringsManager.getInstance().getStrings(getString(R.string.cfg_application_name), language,
                            () -> Log.d(TAG, "strings loaded for " + language),
                            throwable -> Log.e(TAG, "could not load strings for " + language, throwable));
                    dialog.dismiss();
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null);
        return builder.create();
    }
}
