/* Stand-in for FirebaseUI Auth's FirebaseUiException, plain (see AuthUI). */
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    public FirebaseUiException(int code, String message) {
        super(message);
    }
}
