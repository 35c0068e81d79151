/*
 * Shows a full-screen white screen asking the user to verify a phone number by SMS. onCreateView
 * fills the texts from StringsManager, builds the privacy and terms links, and wires three
 * buttons. Continue launches the FirebaseUI phone sign-in flow for a result, Info opens an
 * explanatory alert, and Skip counts skips in the default SharedPreferences until
 * ApplicationManager's limit is reached. On a successful result, onActivityResult stores the
 * verified phone number through ProfileManager and dismisses the dialog, while cancelling the
 * dialog finishes the host activity.
 */
package com.fenvitor.player.library.ui.engine.views.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import java.util.Arrays;

public class FirebaseAuthSmsStartDialog extends DialogFragment {

    /**
     * Request code sent with the sign-in intent; onActivityResult acts only on results that carry
     * it.
     */
    private static final int RC_SIGN_IN = 123;
    private static final String PRIVACY_URL_PARAM = "?appId=";
    private String TAG = this.getClass().getSimpleName();

    /**
     * Preference key for how many times the user has skipped; it is read when the view is built
     * and raised by one on each skip.
     */
    public static String KEY_SMS_AUTH_SKIP_COUNTER = "player.key_sms_auth_skip_counter";
    private SharedPreferences sharedPreferences;
    private Button skipBtn;
    private Button continueBtn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is removed here because a window feature can only be requested before the
        // window's content is set.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            // The size is set in onStart, once the dialog window exists, so the screen fills both
            // width and height over a white background.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.an_auth_sms, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(StringsManager.getInstance().getString(R.string.an_sms_authentication_started_title));

        TextView subtitle = (TextView) rootView.findViewById(R.id.subtitle);
        subtitle.setText(StringsManager.getInstance().getString(R.string.an_sms_authentication_started_message));

        TextView privacyPolicyAndTerms = (TextView) rootView.findViewById(R.id.agreement);
        String privacyPolicyUrl = StringsManager.getInstance().getString(R.string.an_cfg_policy_privacy_url);
        String termsUrl = StringsManager.getInstance().getString(R.string.an_cfg_terms_and_conditions_url);
        String appId = ApplicationManager.getInstance().getAppId();
        // The privacy link uses its URL unchanged, while the terms link appends PRIVACY_URL_PARAM
        // and the application id to the terms URL.
        String policyHTMLLink = "<a href=" + privacyPolicyUrl + ">" + "Privacy Policy" + "</a>";
        String termsUrlHTMLLink = "<a href=" + termsUrl + PRIVACY_URL_PARAM + appId + ">" + "Terms and Condition" + "</a>";

        String agreementText = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_agreement);
        // The agreement string holds "%@" placeholders: replaceFirst puts the privacy link in the
        // first one, then replace fills every remaining one with the terms link, and
        // LinkMovementMethod makes the resulting anchors clickable.
        privacyPolicyAndTerms.setText(Html.fromHtml(agreementText.replaceFirst("%@", policyHTMLLink).replace("%@", termsUrlHTMLLink)));
        privacyPolicyAndTerms.setMovementMethod(LinkMovementMethod.getInstance());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        continueBtn = (Button) rootView.findViewById(R.id.continueBtn);
        continueBtn.setText(StringsManager.getInstance().getString(R.string.an_sms_authentication_started_continue_button_text));

        final Button infoBtn = (Button) rootView.findViewById(R.id.infoBtn);
        infoBtn.setText(StringsManager.getInstance().getString(R.string.an_sms_authentication_started_info_button_text));
        infoBtn.setOnClickListener((v) -> displayInfo(infoBtn));

        ImageView allowButton = (ImageView) rootView.findViewById(R.id.image);
        GlideManager.getGlide(allowButton.getContext(), R.mipmap.ic_launcher).into(allowButton);
        AnalyticsManager.getInstance().trackSmsAuthView();

        // Only the phone provider is passed, so the sign-in flow offers phone-number verification
        // alone.
        AuthUI.IdpConfig phoneConfigIdp = new AuthUI.IdpConfig.PhoneBuilder().build();
        continueBtn.setOnClickListener((v) -> startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(Arrays.asList(phoneConfigIdp))
                        .build(),
                RC_SIGN_IN));

        skipBtn = (Button) rootView.findViewById(R.id.skipBtn);
        // A missing key counts as zero skips.
        int skipCount = sharedPreferences.getInt(KEY_SMS_AUTH_SKIP_COUNTER, 0);

        if (ApplicationManager.getInstance().countSkipExcedeed(skipCount)) {
            // too many skips so this is not allowed anymore
            hideSkipButton(rootView);
        } else {
            // With a skippable count of 3 and 1 stored skip, skipLeft is 2 and the button reads
            // the skip text followed by " (2) "; at 0 or below, the bare text is shown.
            int skipLeft = ApplicationManager.getInstance().getSmsSkippableCount() - skipCount;
            AnalyticsManager.getInstance().trackSmsAuthCancel();

            String skipText = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_skip_button_text);
            skipText = skipLeft > 0 ? skipText + " (" + skipLeft + ") " : skipText;
            skipBtn.setText(skipText);

            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // persist new value
                    sharedPreferences.edit().putInt(KEY_SMS_AUTH_SKIP_COUNTER, skipCount + 1).apply();
                    closeDialog();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Other request codes are left to the superclass call above.
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == Activity.RESULT_OK) {
                AnalyticsManager.getInstance().trackSmsAuthOK();
                // Successfully signed in
                ProfileManager.getInstance().updatePhoneNumber(response.getPhoneNumber());
                closeDialog();
            } else {
                // Sign in failed
                if (response != null) {
                    Log.e(TAG, "Sign in has failed", response.getError());
                    AnalyticsManager.getInstance().trackSmsAuthError("AuthError", response.getError().getMessage());
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        getActivity().finish();
    }

    /**
     * Builds a separate alert from the button's context, with a title, a message and a button that
     * only dismisses it; the SMS screen stays open underneath.
     */
    private void displayInfo(View button) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(button.getContext());
        alertDialog.setPositiveButton(StringsManager.getInstance().getString(R.string.an_sms_authentication_agreement_button_text), (dialog, which) -> dialog.dismiss());
        alertDialog.setTitle(StringsManager.getInstance().getString(R.string.an_sms_authentication_agreement_title));
        alertDialog.setMessage(StringsManager.getInstance().getString(R.string.an_sms_authentication_agreement_message));
        alertDialog.show();
    }

    private void closeDialog() {
        dismiss();
    }

    private void hideSkipButton(View rootView) {
        // GONE also removes the button's space from the layout.
        skipBtn.setVisibility(View.GONE);
    }
}
