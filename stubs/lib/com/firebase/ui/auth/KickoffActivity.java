/* Stand-in for FirebaseUI Auth's KickoffActivity, the screen its sign-in Intent opens (see AuthUI): signs in a
 * placeholder phone user at once and returns RESULT_OK with the response that IdpResponse reads. */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

public class KickoffActivity extends Activity {
    static final String EXTRA_PHONE = "extra_phone_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phone = "+15555550100";
        FirebaseAuth.getInstance().signInPlaceholder(phone);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHONE, phone));
        finish();
    }
}
