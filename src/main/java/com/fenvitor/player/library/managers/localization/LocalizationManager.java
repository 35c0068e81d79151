/*
 * Keeps the chosen language code in private SharedPreferences and picks the matching Localization
 * from a list supplied later. getInstance returns null until initialize has run, and initialize
 * replaces any earlier instance. The constructor loads the saved code or falls back to the device
 * locale's three-letter language code. setLocalizations picks the entry whose id matches that
 * code, or else the first entry, and then setLanguage stores its id so it is restored on the next
 * start.
 */
package com.fenvitor.player.library.managers.localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.playerlibrary.model.Localization;

import java.util.List;
import java.util.Locale;

public class LocalizationManager {

    private final static String TAG = LocalizationManager.class.getSimpleName();
    private final static String KEY_LANGUAGE = "language";

    private static LocalizationManager instance = null;
    private SharedPreferences sharedPreferences;
    private String language;
    private Localization localization;
    private List<Localization> localizations;

    public static LocalizationManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new LocalizationManager(context);
    }

    private LocalizationManager(Context context) {
        sharedPreferences = context.getSharedPreferences(LocalizationManager.class.getSimpleName(), Context.MODE_PRIVATE);
        language = sharedPreferences.getString(KEY_LANGUAGE, null);
        //get default locale if one was not set
        if (language == null) {
            // getISO3Language gives a three-letter code, so any ids compared with it later must
            // use the same form to match.
            language = Locale.getDefault().getISO3Language();
        }
    }

    public void setLocalizations(List<Localization> localizations) {
        // A null or empty list leaves the previous localizations and selection untouched.
        if (localizations == null || localizations.size() == 0) {
            Log.d(TAG, "Localization to be set are null");
            return;
        }
        this.localizations = localizations;
        localization = null;
        // The loop does not break, so if several ids match, the last one wins; the comparison
        // ignores case.
        for (Localization localization : localizations) {
            if (localization.getId().equalsIgnoreCase(language)) {
                this.localization = localization;
            }
        }
        if (localization == null) {
            localization = localizations.get(0);
        }
        // Persists the chosen id, which can differ from the stored language when no id matched and
        // the first entry was taken.
        setLanguage(localization.getId());
    }

    public void setLanguage(String language) {
        this.language = language;
        //update current localization if available
        if (localizations != null) {
            // A code with no matching id keeps the previous localization while the new code is
            // still stored.
            for (Localization localization : localizations) {
                if (localization.getId().equalsIgnoreCase(this.language)) {
                    this.localization = localization;
                }
            }
        }
        // apply() writes asynchronously, so the value is in memory at once but may reach disk
        // later.
        sharedPreferences.edit().putString(KEY_LANGUAGE, this.language).apply();
    }

    public String getLanguage() {
        return language;
    }

    public Localization getLocalization() {
        return localization;
    }
}
