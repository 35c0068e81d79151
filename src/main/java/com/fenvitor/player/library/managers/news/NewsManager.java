/*
 * Routes refresh signals for news sources to per-source article streams, and holds them back while
 * the app is not visible. updateNews checks each incoming Source against the current station. If
 * the app is visible, it pushes the Source into a one-element replay subject. Otherwise it buffers
 * the Source and sets a flag, and the app-visibility subscription made in the constructor flushes
 * the buffer when the app becomes visible. resetSourceStation switches the station and emits a
 * station-only Source. The subscribe methods look up the provider stream for each source type and
 * attach the caller's action.
 */
package com.fenvitor.player.library.managers.news;

import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.rss.RssManager;
import com.fenvitor.player.library.managers.twitter.TwitterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.FuncN;
import rx.subjects.ReplaySubject;

/**
 * A news manager that handles notifying when new news is available only when the app is visible
 */
public class NewsManager {

    private static final String TAG = "NewsManager";
    private static NewsManager instance;

    /**
     * Creates the single instance on the first call. Because the constructor subscribes to app
     * visibility, that subscription starts with the first use.
     */
    public static NewsManager getInstance() {
        if (instance == null) {
            instance = new NewsManager();
        }
        return instance;
    }


    /**
     * Holds the app-visibility subscription made in the constructor for as long as the instance
     * lives.
     */
    private Subscription subscription;
    //we keep source that appeared while app was not visible
    private Set<Source> newSources = new HashSet<>();
    /**
     * Starts empty, so until resetSourceStation runs, updateNews accepts only sources whose
     * station id is also empty.
     */
    private String currentStationId = "";
    /**
     * Set when a source is buffered while the app is hidden, and cleared by the visibility handler
     * after it flushes the buffer.
     */
    private boolean updateRequested = false;
    /*Replay subject with buffer size 1, but we expect to have only one subscriber*/
    private ReplaySubject<Source> updateNewsSubject;

    private NewsManager() {
        // Buffer size 1 means a subscriber arriving later, such as a provider stream built after
        // an emission, immediately receives only the most recent Source.
        updateNewsSubject = ReplaySubject.create(1);

        // On each visibility change, the buffered sources are emitted only if the app is now
        // visible and an update is pending. HashSet order is unspecified, so emission order is
        // arbitrary.
        subscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(a -> {
            if (a && updateRequested) {
                updateRequested = false;
                Log.d(TAG, "do update on app visible-> newSources are:" + newSources);
                for (Source s : newSources) {
                    updateNewsSubject.onNext(s);
                }
                // Clearing the buffer after emitting starts the next hidden period empty, so the
                // same sources are not replayed on the following show.
                newSources.clear();
            }
        }, e -> {
            Log.e(TAG, "Could not handle app observable", e);
        });
    }

    public void resetSourceStation(String stationId) {
        // Must run before updateNews calls for a station, because those calls are filtered against
        // this value.
        currentStationId = stationId;

        //a source with only the station id set makes every news observable refresh
        updateNewsSubject.onNext(new Source(stationId));
    }

    public void updateNews(Source source) {
        Log.d(TAG, "Received new sourceNews notification: " + source);

        // Stations are compared case-insensitively. A source for any other station is dropped
        // without being buffered.
        if(source.getStationId().equalsIgnoreCase(currentStationId)){
            if(AppStateManager.getInstance().isAppVisibile()){
                Log.d(TAG, "Received sourceNews when app is visible for station:"+currentStationId +" for source:"+source.toString());
                updateNewsSubject.onNext(source);
            }else{
                Log.d(TAG, "Received sourceNews when app is not visible for station:"+currentStationId +" for source:"+source.toString());
                // Sources that are equal by station id, type and id collapse into one entry, so a
                // source reported twice while hidden is emitted once.
                newSources.add(source);
                updateRequested = true;
            }
        }
    }

    /**
     * Attaches the action to the provider stream for this source's type and id. The Facebook
     * stream is cached per page id, so several subscribers share one fetch per signal.
     */
    public Subscription subscribe(Source source, Action1<List<Article>> action) {
        Observable<List<Article>> obs = null;
        switch (source.getType()) {
            case FACEBOOK:
                obs =  FacebookManager.getInstance().getObservable(source.getId());
                break;

            case TWITTER:
                obs =  TwitterManager.getInstance().getObservable(source.getId());
                break;

            case RSS:
                obs = RssManager.getInstance().getObservable(source.getId());
            break;


        }
        return obs.subscribe(action, e -> {
            Log.e(TAG, "Could not get observable of source" + source, e);
        });


    }

    /**
     * Zip waits until every listed stream has emitted and combines their n-th emissions. For
     * example, with one Facebook and one RSS source, the action fires only after both have
     * delivered a list.
     */
    public Subscription subscribe(List<Source> sources, Action1<List<Article>> action) {
        List<Observable<List<Article>>> observables = new LinkedList<>();
        for (Source s : sources) {
            switch (s.getType()) {
                case FACEBOOK:
                    observables.add(FacebookManager.getInstance().getObservable(s.getId()));
                    break;

                case TWITTER:
                    observables.add(TwitterManager.getInstance().getObservable(s.getId()));
                    break;

                case RSS:
                    observables.add(RssManager.getInstance().getObservable(s.getId()));
                    break;

            }

        }

        return Observable.zip(observables, new FuncN<List<Article>>() {
            @Override
            public List<Article> call(Object... args) {
                List<Article> articles = new ArrayList<>();
                for (Object t : args) {
                    // The args arrive in the same order as observables, which follows the order of
                    // sources.
                    List<Article> current = (List<Article>) t;
                    articles.addAll(current);
                }

                //if I want to zip from multiple sources I need to reorder them
                if (sources != null && sources.size() > 1) {
                    // Collections.sort relies on Article's natural ordering. With a single source,
                    // the provider's order is kept.
                    Collections.sort(articles);
                }
                Log.d(TAG, "Anca banca.... here I am");
                return articles;
            }
        }).subscribe(action, e -> {
            Log.e(TAG, "Could not zip facebook, rss and twitter observables", e);
        });
    }

    /**
     * Provider managers subscribe to this subject to decide when to refetch their feeds.
     */
    public ReplaySubject<Source> getNewsSubject() {
        return updateNewsSubject;
    }

}
