/*
 * Starts the app's managers in stages on a background thread and reports the outcome as a Boolean
 * to subscribers on the main thread. The constructor sets up a BehaviorSubject, a main-thread view
 * of it and a three-thread pool, then calls setupManagers. On the first pass, three batches of
 * independent setup tasks run through the pool, each batch finishing before the next starts. Every
 * pass then loads the user profile, starts the profile-dependent managers, loads the application
 * and finally the strings. Each success or failure path sets the shared initialized flag and emits
 * it. Calls can be repeated through retryInitialization, and clean resets the profile-dependent
 * managers.
 */
package com.fenvitor.player.library.managers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.ads.AppShareManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.DownloadManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.ExoPlayerService;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.psiphon.PsiphonManager;
import com.fenvitor.player.library.managers.scheduler.ActionScheduler;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.managers.twitter.TwitterManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.UserProfile;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

/**
 * Initializer class for the all application managers
 */
public class Initializer {
    private static final String TAG = "Initializer";
    private static Initializer instance;
    /**
     * Written only by the background callbacks at the end of the chain: true after the strings
     * load, false on any failure or after clean().
     */
    private boolean initialized = false;
    /**
     * Guards the three pool batches so they run once. It is cleared after the third batch, so
     * later passes from retryInitialization go straight to the profile step.
     */
    private boolean first = true;
    /**
     * The Application is kept rather than an Activity, so managers that hold it do not keep a
     * screen alive.
     */
    private Application context;

    /**
     * A BehaviorSubject replays its latest value, so a subscriber that arrives after the chain has
     * finished still gets the outcome at once. Each pass, retries included, emits on this same
     * subject.
     */
    private Subject<Boolean, Boolean> initializeSubject;
    /**
     * Main-thread view of initializeSubject that subscribe() and getInitializeObservable() hand
     * out.
     */
    private Observable<Boolean> initializeObservable;

    /**
     * Three worker threads are shared by all batches, so the 17 tasks of batch 1 run at most three
     * at a time.
     */
    ExecutorService executor;

    /**
     * Each call builds a new instance with its own subject and starts the whole chain again, so
     * anyone subscribed to an earlier instance's observable gets no result from the new run.
     */
    public static void initialize(Application context) {
        instance = new Initializer(context);
    }

    /**
     * Returns null until initialize() has been called.
     */
    public static Initializer getInstance() {
        return instance;
    }

    /**
     * Leaves the first flag, the executor and the subject as they are, so a later
     * retryInitialization skips the batches and emits on the same subject.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
            instance.initialized = false;
        }
    }

    private Initializer(Application context) {
        Log.d(TAG, "construct");

        this.context = context;
        // PlayerApplication is set up before setupManagers, so it is ready before any manager
        // below starts.
        PlayerApplication.init(context);

        initializeSubject = BehaviorSubject.create();
        // subscribed at once: a result sent before a subscription made on the io thread would be lost
        initializeObservable = initializeSubject.observeOn(AndroidSchedulers.mainThread());
        // The pool is created before setupManagers because the background thread started there
        // submits its batches to it.
        executor = Executors.newFixedThreadPool(3);

        setupManagers();
    }

    //Initialize all managers here with context
    private void setupManagers() {

        // This profiler section stays open until one of the four terminal callbacks below ends it,
        // so it measures the whole chain.
        Profiler.getInstance().start("initializer:setupmanager");

        // Runs synchronously on the caller's thread, before the background thread starts.
        AppStateManager.init(context);

        // A plain thread outside the pool runs the chain, so the caller returns at once. This
        // thread blocks in invokeAll while the pool's three workers do the batch work.
        new Thread() {
            public void run() {
                super.run();

                // Times the local part of the chain, up to ProfileManager.initialize, before
                // anything waits on profile loading.
                Profiler.getInstance().start("initializer:offline");

                // Gives this background thread a Looper, which Android requires before code on the
                // thread can create a Handler.
                Looper.prepare();

                // Realm receives the context before any batch task runs, so managers started below
                // can reach it.
                RealmManager.getInstance().setContext(context);

                if (first) {

                    Profiler.getInstance().start("initializer:first");

                    // Runs on this thread before batch 0, so it has finished before any pool task
                    // starts.
                    PsiphonManager.initialize(context);

                    Profiler.getInstance().start("initializer:first:batch0");
                    // Batch 0 holds only the two ANRetrofit setups, so they are complete before
                    // batch 1 calls ANRetrofit.headInit.
                    List<Callable<Void>> callableList = new ArrayList<>();
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            ANRetrofit.init(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize objectmapper");
                            ANRetrofit.initObjectMapper();
                            return null;
                        }
                    });

                    try {
                        // invokeAll blocks until every task has finished. A task's exception stays
                        // in its Future, which is not read here, so one failing manager does not
                        // stop the others or the chain.
                        executor.invokeAll(callableList);
                    } catch (InterruptedException e) {
                        // On interruption the stack trace is printed and the chain continues with
                        // the next batch anyway.
                        e.printStackTrace();
                    }

                    Profiler.getInstance().end("initializer:first:batch0");

                    Profiler.getInstance().start("initializer:first:batch1");

                    // The list can be reused because invokeAll returns only after every task in it
                    // has finished.
                    callableList.clear();
                    // Adds two identical headInit tasks that can run in parallel. With i = 0 and i
                    // = 1, the profiler keys become "anretrofit:head0" and "anretrofit:head1", so
                    // each call is timed on its own.
                    for (int i = 0; i < 2; i++) {
                        // Anonymous classes can capture only effectively final locals, so the loop
                        // counter is copied first.
                        final int finalI = i;
                        callableList.add(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                Log.d(TAG, "initialize head");
                                Profiler.getInstance().start("anretrofit:head" + finalI);
                                ANRetrofit.headInit(context);
                                Profiler.getInstance().end("anretrofit:head" + finalI);
                                return null;
                            }
                        });
                    }
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize fabric");
                            // Sets up Fabric with the Crashlytics and Answers kits.
                            Fabric.with(new Fabric.Builder(context).debuggable(true).kits(new Crashlytics(), new Answers()).build());
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize glide");
                            GlideManager.initialize(context);
                            return null;
                        }
                    });

                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize player manager");
                            PlayerManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize action scheduler");
                            ActionScheduler.initialize();
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize share");
                            ShareManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize facebook chat");
                            FacebookManagerChat.initialize(context);
                            // Records app activation with the Facebook SDK, right after the chat
                            // manager is set up.
                            AppEventsLogger.activateApp(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize app share");
                            AppShareManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize referrer");
                            ReferrerManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize localization");
                            LocalizationManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize news");
                            // getInstance is called only to create the singleton ahead of use.
                            NewsManager.getInstance();
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize topics");
                            TopicsManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize artworkinfo");
                            ArtWorkManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize twitter");
                            TwitterManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize facebook");
                            FacebookManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize strings");
                            StringsManager.initialize(context);
                            return null;
                        }
                    });

                    try {
                        // Batch 1 holds 17 tasks in total: two headInit calls and fifteen
                        // single-manager setups, spread over three threads.
                        executor.invokeAll(callableList);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Profiler.getInstance().end("initializer:first:batch1");

                    Profiler.getInstance().start("initializer:first:batch2");

                    callableList.clear();
                    // Batch 2 starts only after all of batch 1 has finished, so these three
                    // managers can rely on everything started there.
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize analytics");
                            AnalyticsManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize nielsen");
                            NielsenManager.initialize(context);
                            return null;
                        }
                    });
                    callableList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize chat");
                            ChatManager.initialize(context);
                            return null;
                        }
                    });
                    try {
                        executor.invokeAll(callableList);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Profiler.getInstance().end("initializer:first:batch2");

                    // Cleared even if some tasks failed or the wait was interrupted, so the
                    // batches never run again for this instance.
                    first = false;
                    Profiler.getInstance().end("initializer:first");
                }

                // Runs on every pass, including retries, after any first-pass batches.
                ProfileManager.initialize(context);
                Profiler.getInstance().end("initializer:offline");

                Profiler.getInstance().start("initializer:getProfile");
                // The first callback receives the profile and carries the chain on. The second
                // handles a failure to load it. The third runs on completion and only logs.
                ProfileManager.getInstance().subscribeToProfile(new Action1<UserProfile>() {
                                                                    @Override
                                                                    public void call(UserProfile userProfile) {
                                                                        Profiler.getInstance().end("initializer:getProfile");
                                                                        Profiler.getInstance().start("initializer:profileManagers");


                                                                        // AnalyticsManager was set up in batch 2 of the
                                                                        // first pass, so getInstance works here on later
                                                                        // passes too.
                                                                        AnalyticsManager.getInstance().setupProfile();

                                                                        // These managers are started only once a profile is
                                                                        // available, and they are the ones cleanInternal
                                                                        // resets.
                                                                        ApplicationManager.initialize(context);
                                                                        CTLManager.initialize(context);
                                                                        StationManager.initialize(context);
                                                                        StationScheduleManager.initialize(context);
                                                                        AdsManager.initialize(context);
                                                                        NotificationManager.initialize(context);
                                                                        // Must come after NotificationManager.initialize,
                                                                        // because it goes through the instance that call
                                                                        // creates.
                                                                        NotificationManager.getInstance().initUpdateTokenService(context);

                                                                        DownloadManager.initialize(context);
                                                                        PressManager.initialize(context);


                                                                        SmartNewsManager.initialize(context);
                                                                        RecordingsManager.initialize(context);
                                                                        RealmStationManager.initialize(context);

                                                                        // The ExoPlayer service starts only after the
                                                                        // player, station and schedule managers above are in
                                                                        // place.
                                                                        context.startService(new Intent(context, ExoPlayerService.class));

                                                                        Profiler.getInstance().end("initializer:profileManagers");
                                                                        Profiler.getInstance().start("initializer:getApplication");

                                                                        // Loading the application is nested inside the
                                                                        // profile callback, so it runs only after the
                                                                        // profile managers have started. The first callback
                                                                        // continues the chain and the second reports
                                                                        // failure.
                                                                        ApplicationManager.getInstance().subscribeToApplication(new Action1<com.fenvitor.playerlibrary.model.Application>() {
                                                                                                                                    @Override
                                                                                                                                    public void call(com.fenvitor.playerlibrary.model.Application application) {
                                                                                                                                        Profiler.getInstance().end("initializer:getApplication");
                                                                                                                                        Profiler.getInstance().start("initializer:getLanguage");

                                                                                                                                        // Requests the strings for the application name from
                                                                                                                                        // resources and the current language.
                                                                                                                                        // LocalizationManager and StringsManager were both
                                                                                                                                        // set up in batch 1. The first callback is success,
                                                                                                                                        // the second failure.
                                                                                                                                        StringsManager.getInstance().getStrings(context.getString(R.string.cfg_application_name), LocalizationManager.getInstance().getLanguage(),
                                                                                                                                                new Action0() {
                                                                                                                                                    @Override
                                                                                                                                                    public void call() {
                                                                                                                                                        Profiler.getInstance().end("initializer:getLanguage");
                                                                                                                                                        Log.d(TAG, "got strings");
                                                                                                                                                        Log.d(TAG, "finish initialization");

                                                                                                                                                        // The flag is set before onNext, so a subscriber
                                                                                                                                                        // that checks isInitialized() while handling the
                                                                                                                                                        // value already sees true.
                                                                                                                                                        initialized = true;
                                                                                                                                                        Profiler.getInstance().end("initializer:setupmanager");
                                                                                                                                                        // The only path that emits true. Subscribers receive
                                                                                                                                                        // it on the main thread through
                                                                                                                                                        // initializeObservable.
                                                                                                                                                        initializeSubject.onNext(initialized);
                                                                                                                                                    }
                                                                                                                                                }, new Action1<Throwable>() {
                                                                                                                                                    @Override
                                                                                                                                                    public void call(Throwable throwable) {
                                                                                                                                                        Log.w(TAG, "initialization failed on loading strings", throwable);
                                                                                                                                                        // A strings failure emits false rather than an
                                                                                                                                                        // error, so the subject stays open for a later retry
                                                                                                                                                        // to emit again.
                                                                                                                                                        initialized = false;
                                                                                                                                                        // Every terminal path ends the profiler section
                                                                                                                                                        // started in setupManagers, whether it succeeds or
                                                                                                                                                        // fails.
                                                                                                                                                        Profiler.getInstance().end("initializer:setupmanager");
                                                                                                                                                        initializeSubject.onNext(initialized);
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                        );
                                                                                                                                    }
                                                                                                                                }, new Action1<Throwable>() {
                                                                                                                                    @Override
                                                                                                                                    public void call(Throwable throwable) {
                                                                                                                                        Log.w(TAG, "initialization failed on loading application", throwable);

                                                                                                                                        // Failure to load the application skips the strings
                                                                                                                                        // step and emits false.
                                                                                                                                        initialized = false;
                                                                                                                                        Profiler.getInstance().end("initializer:setupmanager");
                                                                                                                                        initializeSubject.onNext(initialized);
                                                                                                                                    }
                                                                                                                                }
                                                                        );
                                                                    }
                                                                }, new Action1<Throwable>() {
                                                                    @Override
                                                                    public void call(Throwable throwable) {
                                                                        Log.w(TAG, "initialization failed on loading profile", throwable);

                                                                        // Failure to load the profile skips all
                                                                        // profile-dependent managers and emits false.
                                                                        initialized = false;
                                                                        Profiler.getInstance().end("initializer:setupmanager");
                                                                        initializeSubject.onNext(initialized);
                                                                    }
                                                                }, new Action0() {
                                                                    @Override
                                                                    public void call() {
                                                                        // Completion of the profile stream only logs. The
                                                                        // outcome was already emitted by the callbacks
                                                                        // above.
                                                                        Log.d(TAG, "initialization complete");
                                                                    }
                                                                }
                        );


            }
        }.start();
    }

    //call this to start initialization
    public void retryInitialization() {
        Log.d(TAG, "retryInitialization");
        // Starts a new background pass on this instance. The batches are skipped if the first pass
        // got past them, and the new outcome is emitted on the same subject, so existing
        // subscribers see it.
        setupManagers();
    }

    //simple subscribe method that handles errors for you
    public Subscription subscribe(final Action1<Boolean> action) {
        // Delivers results on the main thread. The error handler passes false to the same action,
        // so the caller handles both outcomes in one callback.
        return initializeObservable.subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.d(TAG, "failed to init");
                throwable.printStackTrace();
                action.call(false);
            }
        });
    }

    /**
     * Returns the raw observable without the error-to-false mapping that subscribe adds. Because
     * of the BehaviorSubject, a new subscriber gets the latest outcome right away.
     */
    public Observable<Boolean> getInitializeObservable() {
        return initializeObservable;
    }

    /**
     * Reads the flag the background callbacks set. It is false until a pass reaches the strings
     * step and succeeds.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Resets the profile-stage managers so the next pass can set them up again. It does not reset
     * the initialized flag; clean() does that after calling it.
     */
    public void cleanInternal() {
        ProfileManager.clean();
        ApplicationManager.clean();
        StationManager.clean();
        StationScheduleManager.clean();
        AdsManager.clean();
        NotificationManager.clean();
        DownloadManager.clean();
        RecordingsManager.clean();
        ChannelsManager.clean();
        PressManager.clean();
        SmartNewsManager.clean();
    }

}
