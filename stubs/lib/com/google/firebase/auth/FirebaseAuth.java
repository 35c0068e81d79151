/* Stand-in for Firebase Auth's FirebaseAuth. Firebase is not reachable here, so sign-in is a plain stand-in: nobody is
 * signed in until the FirebaseUI flow runs (com.firebase.ui.auth.KickoffActivity), which signs in a placeholder user. */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Not in the real API: the FirebaseUI stand-in's flow signs in its placeholder user through it. */
    public void signInPlaceholder(String phoneNumber) {
        currentUser = new FirebaseUser(phoneNumber);
    }
}
