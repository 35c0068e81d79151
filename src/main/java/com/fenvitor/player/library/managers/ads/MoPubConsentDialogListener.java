/*
 * Reacts to MoPub's consent dialog loading. Once the dialog has loaded, it is shown right away
 * through MoPub's personal information manager. A failed load is only logged, and this listener
 * makes no retry.
 */
package com.fenvitor.player.library.managers.ads;

import androidx.annotation.NonNull;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.mobileads.MoPubErrorCode;

class MoPubConsentDialogListener implements ConsentDialogListener {
    final AdsManager manager;

    MoPubConsentDialogListener(AdsManager manager) {
        this.manager = manager;
    }

    // show consent dialog only if it was loaded
    @Override
    public void onConsentDialogLoaded() {
        Log.d(AdsManager.TAG, "mopub content dialog loaded");
        MoPub.getPersonalInformationManager().showConsentDialog();
    }

    @Override
    public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
        Log.d(AdsManager.TAG, "mopub dialog failed to load");
    }
}
