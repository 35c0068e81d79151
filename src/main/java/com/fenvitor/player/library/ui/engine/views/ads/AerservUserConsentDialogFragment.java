/*
 * Shows a full-screen, untitled consent dialog with localized texts, a description containing a
 * learn-more link, and accept and decline controls. Tapping either control reports the choice to
 * the application manager, posts a consent event of type AERSERV on the consent bus, and swaps the
 * choice layout for a feedback layout with a matching message. A choice does not dismiss the
 * dialog; the close view does.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;

public class AerservUserConsentDialogFragment extends DialogFragment {


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog gets its content, which is why
        // it is done here on the freshly created dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window size is set in onStart, once the dialog window exists, so the dialog
            // fills the screen on a white background.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aerserv_consent_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The description and the decline text need extra formatting, so they are set up
        // separately from the plain localized texts below.
        setupGdprText(view);
        setupDeclineButtonText(view);

        setText(view, R.id.title, R.string.an_gdprform_title);
        setText(view, R.id.description_age_confirmation, R.string.an_gdprform_age_confirmation_maintxt);
        setText(view, R.id.accept_button, R.string.an_gdprform_accept);
        setText(view, R.id.decline_text, R.string.an_gdprform_noaccept_desc);

        // Both buttons are wired through one method so that accept and decline share the same
        // report-and-feedback steps.
        setupAction(view, true);
        setupAction(view, false);
        view.findViewById(R.id.close_dialog_view).setOnClickListener(view1 -> dismiss());
    }

    private void setupDeclineButtonText(@NonNull View view) {
        SpannableString declineButtonText = new SpannableString(StringsManager.getInstance().getString(R.string.an_gdprform_noaccept));
        // An underline span across the whole length makes the decline control look like a link
        // rather than a button.
        declineButtonText.setSpan(new UnderlineSpan(), 0, declineButtonText.length(), 0);
        TextView declineButton = view.findViewById(R.id.decline_button);
        declineButton.setText(declineButtonText);
    }

    private void setupGdprText(@NonNull View view) {
        String learnMore = buildLink(R.string.an_learn_more, R.string.an_cfg_gdpr_faq);
        // Only the first %@ in the main text is replaced by the link markup; if the text has no
        // %@, no link appears.
        String maintxt = StringsManager.getInstance().getString(R.string.an_gdprform_maintxt).replaceFirst("%@", learnMore);
        TextView descriptionView = view.findViewById(R.id.description);
        // The text is parsed as HTML and given a link movement method so that the anchor can be
        // tapped.
        descriptionView.setText(Html.fromHtml(maintxt));
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String buildLink(int textId, int linkStringId) {
        String learMore = StringsManager.getInstance().getString(textId);
        // Builds an unquoted anchor from two localized strings. For example, link text T and link
        // value L give <a href=L>T</a>.
        return "<a href=" + StringsManager.getInstance().getString(linkStringId) + ">" + learMore + "</a>";
    }

    private void setupAction(@NonNull View view, boolean isAccepted) {
        View gdprActionLayout = view.findViewById(R.id.gdpr_layout);
        View gdprFeedbackLayout = view.findViewById(R.id.feedback_layout);
        int buttonViewId = isAccepted ? R.id.accept_button : R.id.decline_button;
        view.findViewById(buttonViewId).setOnClickListener(clickView -> {
            // Each listener captures its own isAccepted, so the accept button always reports true
            // and the decline button false, on every tap.
            ApplicationManager.getInstance().sendGdprUserConsent(isAccepted);
            UserConsentBus.getInstance().post(new UserConsentEvent(UserConsentEvent.Type.AERSERV, isAccepted));
            gdprActionLayout.setVisibility(View.GONE);
            gdprFeedbackLayout.setVisibility(View.VISIBLE);
            TextView feedbackTextView = view.findViewById(R.id.feedback_text);
            feedbackTextView.setText(StringsManager.getInstance().getString(isAccepted ?
                    R.string.an_gdprform_accept_maintxt : R.string.an_gdprform_noaccept_maintxt));
        });
    }

    private void setText(View view, int viewId, int textId) {
        TextView textView = view.findViewById(viewId);
        textView.setText(StringsManager.getInstance().getString(textId));
    }
}
