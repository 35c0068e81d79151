/*
 * Decides when to prompt the user to share the app and runs the Facebook share flow once they
 * agree. A process-wide instance created by initialize keeps SharedPreferences holding three
 * values: a do-not-ask flag, a shared flag and the time of the last prompt. shareApp shows
 * AppShareDialog only when neither flag is set and more than the configured interval has passed
 * since the last prompt. The dialog then calls setDoNotShare or executeShareAction. A successful
 * Facebook post sets the shared flag, which stops all later prompts.
 */
package com.fenvitor.player.library.managers.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.fragment.app.FragmentManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

public class AppShareManager {
    private static final String TAG = AppShareManager.class.getSimpleName();

    private static AppShareManager instance;

    private static final String KEY_DO_NOT_SHARE = "do_not_share";
    private static final String KEY_LAST = "last";
    private static final String KEY_SHARED = "shared";

    /**
     * Epoch milliseconds of the last prompt, mirrored in preferences under KEY_LAST.
     */
    private long lastShow = 0L;
    /**
     * Minimum gap between prompts, in milliseconds.
     */
    private long showLimit = 0L;
    private SharedPreferences preferences;

    /**
     * Stays false in this class, so executeShareAction takes the link-share branch.
     */
    private boolean useAppInvite = false;

    /**
     * Returns null until initialize has been called; every caller here, including AppShareDialog,
     * assumes it has been.
     */
    public static AppShareManager getInstance() {
        return instance;
    }

    /**
     * Each call replaces the instance with a new one that rereads the stored values.
     */
    public static void initialize(Context context) {
        instance = new AppShareManager(context);
    }

    private AppShareManager(Context context) {
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        //on first use just set the value to now
        lastShow = preferences.getLong(KEY_LAST, -1);
        // -1 marks a missing value. On first run the current time is stored, so the first prompt
        // waits a full showLimit instead of appearing at once.
        if (lastShow == -1) {
            lastShow = System.currentTimeMillis();
            preferences.edit().putLong(KEY_LAST, lastShow).apply();
        }
        preferences.edit().putLong(KEY_LAST, lastShow).apply();

        // The resource holds seconds; for example 86400 becomes 86,400,000 ms, one day.
        showLimit = context.getResources().getInteger(R.integer.an_share_dialog_limit) * 1000;
    }

    public boolean shareApp(FragmentManager fragmentManager) {
        Log.d(TAG, "shareApp");

        // All three must hold. For example, with lastShow 1,000,000, showLimit 3,600,000 and now
        // 4,700,000, the gap of 3,700,000 exceeds the limit and the dialog shows. A gap of exactly
        // 3,600,000 does not, since the test is strict.
        if (!preferences.getBoolean(KEY_DO_NOT_SHARE, false)
                && !preferences.getBoolean(KEY_SHARED, false)
                && System.currentTimeMillis() - lastShow > showLimit) {
            AppShareDialog appShareDialog = new AppShareDialog();
            appShareDialog.show(fragmentManager, "dialog");

            // The time is stored when the prompt is shown, not when it is answered, so any outcome
            // restarts the interval.
            lastShow = System.currentTimeMillis();
            preferences.edit().putLong(KEY_LAST, lastShow).apply();
            return true;
        }

        return false;
    }

    public void executeShareAction(Activity activity) {

        // Both branches take their images, URL and message from this one station.
        final Station station = StationManager.getInstance().getStation(ApplicationManager.getLastStationId());

        if (useAppInvite) {

            AppInviteContent.Builder builder = new AppInviteContent.Builder();
            builder.setApplinkUrl(ShareManager.getInstance().getShareURL(station));

            String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
            builder.setApplinkUrl(appLinkUrl);

            // A preview image is added only when the station has images with a non-empty poster.
            if (station.getImages() != null && !StringUtil.isStringEmpty(station.getImages().getPoster())) {
                builder.setPreviewImageUrl(station.getImages().getPoster());
            }

            AppInviteDialog.show(activity, builder.build());

        } else {

            ShareLinkContent.Builder shareLinkBuilder = new ShareLinkContent.Builder();
            // The link and the quote both come from ShareManager for the same station.
            shareLinkBuilder.setContentUrl(Uri.parse(ShareManager.getInstance().getShareURL(station)));
            shareLinkBuilder.setQuote(ShareManager.getInstance().getShareMessage(station));

            ShareDialog shareDialog = new ShareDialog(activity);
            // Results reach this callback through the callback manager held by
            // FacebookManagerChat, so the activity's results must be forwarded to that manager for
            // these methods to run.
            shareDialog.registerCallback(FacebookManagerChat.getInstance().getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(TAG, "onSuccess");

                    AnalyticsManager.getInstance().trackShareAction(station, null, "facebookPost");
                    // Only a confirmed post sets KEY_SHARED; cancel and error leave it unset, so
                    // later prompts remain possible.
                    preferences.edit().putBoolean(KEY_SHARED, true).apply();
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "onCancel");
                }

                @Override
                public void onError(FacebookException e) {
                    Log.e(TAG, "error while sharing", e);
                }
            });

            shareDialog.show(shareLinkBuilder.build());

        }
    }

    /**
     * Nothing in this class resets KEY_DO_NOT_SHARE, so shareApp returns false from then on.
     */
    public void setDoNotShare() {
        preferences.edit().putBoolean(KEY_DO_NOT_SHARE, true).apply();
    }
}
