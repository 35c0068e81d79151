/* Stand-in for FirebaseUI Auth's IdpResponse, plain (see AuthUI): read from KickoffActivity's result. */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final String phoneNumber;

    private IdpResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(KickoffActivity.EXTRA_PHONE)) return null;
        return new IdpResponse(data.getStringExtra(KickoffActivity.EXTRA_PHONE));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Always null, so a failed sign-in, which the SDK reports here, never shows.
     */
    public FirebaseUiException getError() {
        return null;
    }
}
