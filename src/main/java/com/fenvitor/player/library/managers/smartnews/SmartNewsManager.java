/*
 * Fetches news articles per station from the player API and hands them out as one shared stream
 * per station id, all driven by a single subject of station ids. Pushing an id into the subject
 * through resetSourceStation, updateNews or the visibility callback makes every cached station
 * stream whose id matches, ignoring case, fetch again; the other streams ignore it. Each fetch
 * also stores the article list, which getCategoryNews filters later without a request. While the
 * app is hidden, an update for the current station is only flagged and pushed once the app becomes
 * visible. getInstance returns null until initialize has run.
 */
package com.fenvitor.player.library.managers.smartnews;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class SmartNewsManager {
    private static final String TAG = SmartNewsManager.class.getSimpleName();

    private static SmartNewsManager instance;

    private ANRetrofit<SmartNewsService> anRetrofit = null;
    private ReplaySubject<String> updateNewsSubject;

    /**
     * Keyed by the id exactly as passed, so ids that differ only in case get separate streams even
     * though each of them reacts to both spellings.
     */
    private HashMap<String, Observable<List<NewsArticle>>> observableMap = new HashMap<>();
    private Map<String, Set<NewsCategory>> stationCategoryMap = new HashMap<>();
    /**
     * Last article list fetched per station; getCategoryNews reads it.
     */
    private Map<String, List<NewsArticle>> stationArticleMap = new HashMap<>();
    private Subscription subscription;
    /**
     * Set by updateNews while the app is hidden and cleared when the visibility callback pushes
     * the deferred update.
     */
    private boolean updateRequested = false;
    private String currentStationId = "";

    private SmartNewsManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<SmartNewsService>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(SmartNewsService.class)
                .build();

        // Trigger shared by all station streams; the argument only sizes the initial buffer, so
        // every id pushed stays buffered and is replayed to each new subscriber.
        updateNewsSubject = ReplaySubject.create(1);

        // Stays active until cleanInternal unsubscribes it; a visible signal pushes
        // currentStationId only when a request is pending.
        subscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(value -> {
                    if (value) {
                        if (updateRequested) {
                            updateRequested = false;
                            Log.d(TAG, "do update on app visible");
                            updateNewsSubject.onNext(currentStationId);
                        }
                    }
                }, e -> Log.e(TAG, "Could not handle app observable", e)
        );
    }

    public static final SmartNewsManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new SmartNewsManager(context);
    }

    /**
     * Makes this station the target of deferred updates and triggers a fetch for it at once,
     * whatever the visibility.
     */
    public void resetSourceStation(String stationId) {
        this.currentStationId = stationId;
        updateNewsSubject.onNext(currentStationId);
    }

    /**
     * Example with current station "abc" while hidden: updateNews("ABC") sets the flag and
     * updateNews("xyz") is dropped; while visible, any id is pushed at once.
     */
    public void updateNews(String stationId) {
        if (AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "Received update news when app is visible for station:" + stationId);
            updateNewsSubject.onNext(stationId);
        } else {
            Log.d(TAG, "Received update news when app is not visible for station:" + stationId);
            if (stationId.equalsIgnoreCase(currentStationId)) {
                updateRequested = true;
            }
        }
    }

    /**
     * The first call for an id builds and caches the stream; later calls return the same instance.
     */
    public Observable<List<NewsArticle>> getObservable(String stationId) {
        Observable<List<NewsArticle>> newsObservable = observableMap.get(stationId);
        if (newsObservable == null) {
            newsObservable = updateNewsSubject.subscribeOn(Schedulers.io())
                    .flatMap(newsStationId -> {
                        if (stationId.equalsIgnoreCase(newsStationId)) {
                            Log.d(TAG, "updating news for station: " + stationId);
                            // A failed request becomes an empty list here, so it does not end the
                            // stream and later pushes still fetch.
                            return anRetrofit.getService().getNews(stationId)
                                    .onErrorReturn(throwable -> {
                                        Log.e(TAG, "onErrorReturn", throwable);
                                        return new LinkedList<>();
                                    });
                        } else {
                            return Observable.empty();
                        }
                    })
                    .doOnNext(newsArticles -> {
                        Set<NewsCategory> categories = new HashSet<>();
                        for (NewsArticle article : newsArticles) {
                            if (article.getCategories() != null) {
                                for (NewsCategory category : article.getCategories()) {
                                    categories.add(category);
                                }
                            }
                        }
                        stationCategoryMap.put(stationId, categories);
                        stationArticleMap.put(stationId, newsArticles);
                    })
                    .onErrorReturn(throwable -> {
                        Log.e(TAG, "onErrorReturn", throwable);
                        return new LinkedList<>();
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());
            observableMap.put(stationId, newsObservable);
        }
        return newsObservable;
    }

    /**
     * Uses the stored list without a request and emits one list on the calling thread; an unloaded
     * station gives an empty list, and a null category keeps every article.
     */
    public Observable<List<NewsArticle>> getCategoryNews(String stationId, NewsCategory category) {
        List<NewsArticle> articles = stationArticleMap.get(stationId);
        return Observable.from(articles != null ? articles : new ArrayList<NewsArticle>())
                .filter(newsArticle -> filterArticle(category, newsArticle))
                .collect(() -> new ArrayList<NewsArticle>(), (newsArticles, newsArticle) -> newsArticles.add(newsArticle));
    }

    @NonNull
    private Boolean filterArticle(NewsCategory category, NewsArticle newsArticle) {
        if (category == null) {
            return true;
        }
        if (newsArticle.getCategories() != null) {
            for (NewsCategory prodCategory : newsArticle.getCategories()) {
                if (prodCategory.getId() == category.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps each list to its distinct categories as NewsCategory's equality defines them, in
     * HashSet order, so the order can differ between lists.
     */
    public Observable<List<NewsCategory>> getCategories(String stationId) {
        Observable<List<NewsArticle>> listNewsObservable = observableMap.get(stationId);
        if (listNewsObservable == null) {
            listNewsObservable = getObservable(stationId);
        }
        return listNewsObservable.map(newsList -> {
            Set<NewsCategory> categories = new HashSet<NewsCategory>();
            boolean hasUncategorizedNews = false;
            for (NewsArticle newsArticle : newsList) {
                if (newsArticle.getCategories() == null || newsArticle.getCategories().size() <= 0) {
                    hasUncategorizedNews = true;
                } else {
                    for (NewsCategory cat : newsArticle.getCategories()) {
                        categories.add(cat);
                    }
                }
            }
            List<NewsCategory> newsCategories = new ArrayList<NewsCategory>(categories);
            // a leading null entry stands for the uncategorized news
            if (hasUncategorizedNews) {
                newsCategories.add(0, null);
            }
            return newsCategories;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Goes through the static instance rather than this one, so initialize must have run.
     */
    public Subscription subscribeToNews(String stationId, final Action1<List<NewsArticle>> onNewsReceived) {
        return SmartNewsManager.getInstance().getObservable(stationId)
                .subscribe(onNewsReceived, throwable -> Log.e(TAG, "Could not get news for station:" + stationId));
    }

    /**
     * Unsubscribes the visibility callback and drops the instance; the cached streams are left as
     * they are.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    public void cleanInternal() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        anRetrofit = null;
        instance = null;
    }
}
