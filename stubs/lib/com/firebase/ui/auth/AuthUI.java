/* Stand-in for FirebaseUI Auth's AuthUI. Firebase is not reachable here, so the phone sign-in is a plain stand-in: the
 * sign-in Intent (action SIGN_IN, declared for KickoffActivity in the manifest) starts KickoffActivity, which signs in a
 * placeholder user and returns RESULT_OK. */
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public final class AuthUI {
    public static final String SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class SignInIntentBuilder {
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            return new Intent(SIGN_IN);
        }
    }

    public static final class IdpConfig {
        private IdpConfig() {
        }

        public static final class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
