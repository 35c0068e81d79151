/*
 * Turns social-item action URLs into Android intents or in-player views. executeSocialAction is
 * the entry point: it reads the item's URL and picks a branch by its scheme prefix. It then strips
 * the prefix plus three separator characters and hands the rest to a helper, which either starts
 * an intent (dialer, browser, email chooser, SMS, WhatsApp, Facebook, Instagram) or asks the
 * parent UIComponent to open a web, reporter or news-list view. After the branch it reports the
 * action to analytics. The "dialm" scheme goes through DialWarningDialog, which asks for
 * confirmation before calling openPhoneDialer, and getActionName maps the same prefixes to display
 * labels.
 */
package com.fenvitor.player.library.ui.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.reporter.ReporterView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Collections;
import java.util.List;

/**
 * Generic actions to enable some actions clickable in news items
 * and link to those facilities from within AN player components
 * correct URI are created based on Android supported actions
 */
public class Actions {

    /**
     * Log tag, used by the debug message in sendWhatsAppMessage.
     */
    private static final String TAG = Actions.class.getSimpleName();

    /**
     * Open phone dialer Uri approach
     * @param context
     * @param phone
     */
    public static void openPhoneDialer(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call. Any exception while building or starting the intent ends in the same error
        // toast as an intent that cannot be handled.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            // The intent is started only when the resolve and telephony checks both pass;
            // otherwise the user gets a toast instead of a crash.
            if (canHandlePhoneIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                showCallErrorToast(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showCallErrorToast(context);
        }
    }

    /**
     * Short toast shown whenever the dialer cannot be opened, both after the check fails and after
     * a caught exception.
     */
    private static void showCallErrorToast(Context context) {
        Toast.makeText(context, "dialUnable", Toast.LENGTH_SHORT).show();
    }

    /**
     * Open System browser with this link
     * @param context
     * @param link
     */
    public static void invokeSystemBrowser(Context context, String link) {
        // Any failure, such as no activity resolving the VIEW intent for this link, is caught and
        // only printed, so to the user nothing happens.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open a generic send to email application with address pre-filled
     * @param context
     * @param email
     */
    public static void sendEmail(Context context, String email) {
        // Unlike the other helpers this one has no try/catch, so a failure to start the chooser
        // propagates to the caller.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects an array of recipients, so the single address is wrapped in one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    /**
     * Open a generic app to send sms
     * @param context
     * @param phone
     */
    public static void sendSms(Context context, String phone) {
        try {
            // An sms: URI with ACTION_VIEW opens a messaging app addressed to the number; failures
            // are caught and only printed.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:" + phone));
            context.startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if it can open a phone calling intent
     * @param context
     * @param intent
     */
    private static boolean canHandlePhoneIntent(Context context, Intent intent) {
        // Both conditions must hold: at least one activity resolves the intent, and the device
        // declares the telephony feature. A device without telephony gets false even if a dialer
        // app is present.
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos.size() == 0) {
            return false;
        }
        if (!manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        return true;
    }

    /**
     * Check if a package is installed
     * @param context
     * @param packageName
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // becomes false; a successful lookup counts as installed.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Acts as a common entry point for actions for news
     * @param parent
     * @param socialItem
     * @param station
     */
    public static void executeSocialAction(final UIComponent parent, final SocialItem socialItem, Station station) {
        // A null URL returns before anything runs, so no analytics event is sent either.
        String url = socialItem.getUrl();
        if (url == null) {
            return;
        }

        // the scheme is followed by "://", which is cut off together with it
        if (url.startsWith("http")) {
            // Any URL beginning with http, including https, opens in the player's own web view
            // rather than the system browser.
            parent.openView(WebView.createUIObject(parent, url));
        } else if (url.startsWith("dialm")) {
            openPhoneDialerWithMessage(parent.getContext(), url.substring("dialm".length() + 3));
        } else if (url.startsWith("dial")) {
            openPhoneDialer(parent.getContext(), url.substring("dial".length() + 3));
        } else if (url.startsWith("mailto")) {
            sendEmail(parent.getContext(), url.substring("mailto".length() + 3));
        } else if (url.startsWith("sms")) {
            sendSms(parent.getContext(), url.substring("sms".length() + 3));
        } else if (url.startsWith("whatsapp")) {
            // Without the WhatsApp package, the same number goes to the SMS helper instead.
            if (isPackageInstalled(parent.getContext(), "com.whatsapp")) {
                sendWhatsAppMessage(parent.getContext(), url.substring("whatsapp".length() + 3));
            } else {
                sendSms(parent.getContext(), url.substring("whatsapp".length() + 3));
            }
        } else if (url.startsWith("ireport")) {
            // The reporter view needs no data from the URL; only the prefix is checked.
            parent.openView(ReporterView.createUIObject(parent));
        } else if (url.startsWith("feed")) {
            String str = url.contains("http") ? url.substring("feed".length() + 3) :
                    url.replaceFirst("feed", "http");
            // The resolved address becomes the single RSS source of a new news list, titled with
            // the item's name.
            parent.openView(NewsList.createUIObject(parent, Collections.singleton(new Source("rss", str, null)), socialItem.getName()));
        } else if (url.startsWith("donate")) {
            // Donate URLs are resolved the same way as feed URLs, but open in the system browser
            // instead of a player view.
            String str = url.contains("http") ? url.substring("donate".length() + 3) :
                    url.replaceFirst("donate", "http");
            invokeSystemBrowser(parent.getContext(), str);
        }
        // open facebook APP or facebook URL
        else if (url.startsWith("fb")) {
            String profileId = url.substring("fb".length() + 3); // cut out fb
            if (appInstalled(parent.getContext(), "com.facebook.katana")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("fb://page/" + profileId));
                parent.getContext().startActivity(intent);
            } else {
                parent.openView(WebView.createUIObject(parent, "https://www.facebook.com/" + profileId));
            }
        }
        // open instagram APP or instagram URL
        else if (url.startsWith("ig")) {
            String profileId = url.substring("ig".length() + 3); // cut out ig
            if (appInstalled(parent.getContext(), "com.instagram.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://instagram.com/_u/" + profileId));
                intent.setPackage("com.instagram.android");
                parent.getContext().startActivity(intent);
            } else {
                parent.openView(WebView.createUIObject(parent, "https://www.instagram.com/" + profileId));
            }
        }

        // Reached for every non-null URL whose branch did not throw, including URLs that match no
        // prefix and so started no action.
        AnalyticsManager.getInstance().trackSocialAction(station, socialItem);
    }

    /**
     * Returns true when the package manager finds the package, and false when the lookup throws
     * NameNotFoundException.
     */
    private static boolean appInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the confirmation dialog through the activity's support fragment manager under the tag
     * "dialog"; dialing happens later, and only if the user confirms.
     */
    private static void openPhoneDialerWithMessage(AppCompatActivity activity, String phone) {
        // Create an instance of the dialog fragment and show it
        DialWarningDialog dialog = DialWarningDialog.newInstance(phone);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Send whatsapp message
     * @param context
     * @param text
     */
    private static void sendWhatsAppMessage(Context context, String text) {
        Log.d(TAG,"send whatsapp message to " + text);
        Uri uri = Uri.parse("smsto:" + text);

        // The smsto: URI carries the number taken from the URL, and setPackage limits the SENDTO
        // intent to WhatsApp so no other messaging app handles it.
        Intent whatsAppSendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        whatsAppSendIntent.setPackage("com.whatsapp");
        context.startActivity(whatsAppSendIntent);
    }

    /**
     * Fragment that asks the user to confirm before opening the dialer for a dialm action; the
     * phone number travels in its arguments bundle.
     */
    public static class DialWarningDialog extends DialogFragment {

        /**
         * Bundle key written by newInstance and read back in onCreateDialog.
         */
        private static final String KEY_PHONE = "phone";

        /**
         * Create a new instance of DialogFragment, providing "phone"
         * as an argument.
         */
        public static DialWarningDialog newInstance(String phone) {
            DialWarningDialog f = new DialWarningDialog();

            // Supply phone input as an argument.
            Bundle args = new Bundle();
            args.putString(KEY_PHONE, phone);
            // The fragment framework keeps arguments across recreation, unlike constructor
            // parameters, so the number is still there if the dialog is rebuilt.
            f.setArguments(args);

            return f;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads the number stored by newInstance, so the dialog must be created through that
            // factory for the arguments to exist.
            final String phone = getArguments().getString(KEY_PHONE);
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // All three texts come from StringsManager rather than straight from resources.
            builder.setMessage(StringsManager.getInstance().getString(R.string.an_dial_warning_message))
                    .setPositiveButton(StringsManager.getInstance().getString(R.string.an_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming runs the normal dialer path, including its resolve and
                            // telephony checks.
                            Actions.openPhoneDialer(getActivity(), phone);
                        }
                    })
                    .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // NOOP
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Maps an action URL to a display label using the same prefixes executeSocialAction uses, plus
     * "poll". It returns null when nothing matches, and also for http URLs that mention none of
     * the four known sites; a https address containing "youtube" gives "Youtube". Because matching
     * is by prefix, dialm URLs get "Dial". The action must not be null.
     */
    public static String getActionName(String action) {
        String actionName = null;

        if (action.startsWith("http")) {
            // Site names are found anywhere in the URL, checked in this order, so a URL that
            // mentions both facebook and twitter is labelled Facebook.
            if (action.contains("facebook")) {
                actionName = "Facebook";
            } else if (action.contains("twitter")) {
                actionName = "Twitter";
            } else if (action.contains("youtube")) {
                actionName = "Youtube";
            } else if (action.contains("plus.google")) {
                actionName = "Google+";
            }
        } else if (action.startsWith("dial")) {
            actionName = "Dial";
        } else if (action.startsWith("mailto")) {
            actionName = "Mail";
        } else if (action.startsWith("sms")) {
            actionName = "Sms";
        } else if (action.startsWith("whatsapp")) {
            actionName = "Whatsapp";
        } else if (action.startsWith("ireport")) {
            actionName = "IReport";
        } else if (action.startsWith("feed")) {
            actionName = "Feed";
        } else if (action.startsWith("poll")) {
            actionName = "Poll";
        } else if (action.startsWith("donate")) {
            actionName = "Donate";
        }

        return actionName;
    }
}
