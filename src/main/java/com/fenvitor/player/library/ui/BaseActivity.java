/*
 * Base activity that gates subclass setup on app-wide initialization, drives the full-screen video
 * mode, and registers crash reporting and update checks. onCreate is final: it calls the
 * no-argument onCreate hook, then either calls initialize at once or waits for the Initializer's
 * result. While resumed, the activity listens on the full-screen request bus, switches system UI
 * flags and orientation, and reports the outcome on the status bus. In full screen, a handler
 * re-hides the system bars three seconds after they reappear, and lean-back status changes are
 * posted along the way.
 */
package com.fenvitor.player.library.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Stream;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.objects.CrashDetails;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The base class for all the activities
 */
public class BaseActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {
    /**
     * The tag is taken from the runtime class, so log lines carry the subclass name.
     */
    protected String TAG = getClass().getSimpleName();
    private Subscription initSubscription;
    private Subscription fullScreenSubscription;
    private Subscription leanBackSubscription;
    /**
     * True between an accepted enter request and an exit request. Only while it is true does a
     * reappearing navigation bar restart the hide timer.
     */
    private boolean fullScreen = false;

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of the saved state means the framework restores nothing saved
        // earlier, such as fragment state, when the activity is recreated.
        super.onCreate(null);
        Log.d(TAG, "onCreate");

        // Subclass hook, run before initialization is checked or started.
        onCreate();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        // Initialization counts as done only when the Initializer exists, reports itself
        // initialized, and the application object is loaded; otherwise this waits for the result.
        if (Initializer.getInstance() != null && Initializer.getInstance().isInitialized() &&
                ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplication() != null) {
            initialize();
        } else {
            // subscribe if not already performed the default initialization
            if (Initializer.getInstance() == null) {
                // Starts initialization here when no Initializer exists yet, so the subscribe call
                // below has an instance to use.
                Initializer.initialize(getApplication());
            }

            initSubscription = Initializer.getInstance().subscribe(new Action1<Boolean>() {
                                                            @Override
                                                            public void call(Boolean integer) {
                                                                Log.d(TAG, "got initialization " + integer);
                                                                if (integer) {
                                                                    Log.d(TAG, "initialize");
                                                                    initialize();
                                                                } else {
                                                                    Log.d(TAG, "initialize failed");
                                                                    // On failure, the application:load profiling span is
                                                                    // closed before the subclass hook runs.
                                                                    Profiler.getInstance().end("application:load");
                                                                    initializationFailed();
                                                                }
                                                            }
                                                        }
            );
        }

        checkForUpdates();
    }

    protected void onCreate() {}

    /**
     * Subclasses that override this should call super so the initialization subscription is
     * released.
     */
    protected void initialize() {
        // unsubscribe from the initialization and clear
        if (initSubscription != null) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }
    }

    /**
     * Empty by default; called when the Initializer reports false.
     */
    protected void initializationFailed() {
    }

    @Override
    protected void onDestroy() {
        // unsubscribe from the initialization and clear
        if (initSubscription != null) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }
        mLeanBackHandler = null;
        mEnterLeanback = null;
        // Any exception from the framework's destroy is printed rather than thrown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the constructing thread's looper, so the lean-back runnable runs on that
     * thread, which is the main thread for an activity.
     */
    private Handler mLeanBackHandler = new Handler();
    private Runnable mEnterLeanback = new Runnable() {
        @Override
        public void run() {
            enableFullScreen();
        }
    };
    /**
     * System UI flags from the previous visibility callback, used to detect the navigation bar
     * going from hidden to shown.
     */
    int mLastSystemUIVisibility;

    @Override
    protected void onResume() {
        super.onResume();
        // Crash reporting is registered again on every resume.
        checkForCrashes();

        // Requests are only handled while resumed; onPause unsubscribes.
        fullScreenSubscription = FullScreenRequestBus.getInstance().observe().subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        Log.d(TAG, "onFullScreenRequest " + aBoolean + " " + getRequestedOrientation());

                        // ignore already selected state
                        if (aBoolean && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                            Log.d(TAG, "ignore already landscape");
                            return;
                        }
                        if (!aBoolean && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            Log.d(TAG, "ignore already portrait");
                            return;
                        }

                        if (aBoolean) { // enter full screen
                            fullScreen = true;
                            enableFullScreen();
                        } else {
                            Log.d(TAG, "exit full screen");
                            fullScreen = false;
                            // Leaving full screen shows the bars, forces portrait, and cancels any
                            // pending re-hide so it cannot switch back to full screen.
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mLeanBackHandler.removeCallbacks(mEnterLeanback);
                        }
                        // post the full screen status for external use
                        FullScreenStatusBus.getInstance().post(aBoolean);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable registerError) {
                        registerError.printStackTrace();
                    }
                }
        );
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (fullScreenSubscription != null) {
            fullScreenSubscription.unsubscribe();
            fullScreenSubscription = null;
        }
    }

    private void checkForCrashes() {
        Log.d(TAG, "hockeyID=" + getString(R.string.cfg_hockeyapp_id));
        Log.d(TAG, "sendBugReport=" + getResources().getBoolean(R.bool.cfg_hockey_send_bug_report));

        // Crash upload is skipped entirely when the bug report resource flag is false.
        if (getResources().getBoolean(R.bool.cfg_hockey_send_bug_report)) {
            CrashManager.register(this, getString(R.string.cfg_hockeyapp_id), new CrashManagerListener() {
                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }

                @Override
                public String getUserID() {
                    Log.d(TAG, "getUserID");

                    // The profile uid becomes the user id when the profile manager exists;
                    // otherwise the listener's default is used.
                    String uuid = null;
                    if (ProfileManager.getInstance() != null) {
                        uuid = ProfileManager.getInstance().getUid();
                        Log.d(TAG, "getUserID " + uuid);
                        return uuid;
                    } else {
                        return super.getUserID();
                    }
                }

                @Override
                public void onNewCrashesFound() {
                    super.onNewCrashesFound();
                    Log.d(TAG, "onNewCrashesFound");

                    CrashDetails crashDetails = CrashManager.getLastCrashDetails();

                    if (crashDetails != null) {
                        // analytics initialized ? use it to track crash, if not, transfer data
                        if (AnalyticsManager.getInstance() == null) {
                            com.fenvitor.player.library.managers.CrashManager.crashDetails = crashDetails;
                        } else {
                            AnalyticsManager.getInstance().trackCrash(crashDetails);
                        }

                        Log.d(TAG, "threadName=" + crashDetails.getThreadName() + " strackTrace=" + crashDetails.getThrowableStackTrace() + " format=" + crashDetails.getFormat());
                    }
                }
            });
        }
    }

    private void checkForUpdates() {
        if (getResources().getBoolean(R.bool.cfg_hockeyapp_check_updates)) {
            UpdateManager.register(this, getString(R.string.cfg_hockeyapp_id));
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        Log.d(TAG, "onSystemUiVisibilityChange " + visibility);
        // Fires only in full screen when the hide-navigation flag was set before and is clear now.
        // For example, previous flags containing SYSTEM_UI_FLAG_HIDE_NAVIGATION and new flags 0
        // restart the hide timer and post false on the lean-back bus.
        if (fullScreen &&
                ((mLastSystemUIVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 &&
                        (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)) {
            resetHideTimer();
            LeanBackStatusBus.getInstance().post(false);
        }
        // Recorded on every callback, in full screen or not, so the next comparison uses the
        // latest flags.
        mLastSystemUIVisibility = visibility;
    }

    private void enableFullScreen() {
        Log.d(TAG, "enableFullScreen");

        // Hides the status and navigation bars and lays content out behind them.
        int statusNavigationStrip =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // if youtube or dailymotion, keep the status & navigation strips
        if (PlayerManager.getInstance().getLastEvent() != null &&
                PlayerManager.getInstance().getLastEvent().getEntry() != null &&
                (PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.YOUTUBE ||
                        PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.DAILYMOTION)) {
            // Zero clears every flag, so for these two stream types the bars stay visible while
            // the orientation still turns to landscape.
            statusNavigationStrip = 0;
        }

        getWindow().getDecorView().setSystemUiVisibility(statusNavigationStrip);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        LeanBackStatusBus.getInstance().post(true);
    }

    public void resetHideTimer() {
        Log.d(TAG, "reset timer");
        // Removing first keeps at most one pending re-hide; each call pushes it to 3000 ms from
        // now.
        mLeanBackHandler.removeCallbacks(mEnterLeanback);
        mLeanBackHandler.postDelayed(mEnterLeanback, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the chat manager singleton.
        FacebookManagerChat.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
