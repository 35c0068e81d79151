/*
 * Manages news data for the player library: sources, categories, posts and post UI, all fetched
 * through the NewsApi retrofit service. Post lists come from cached streams that start a fresh
 * request each time the shared source-update subject emits. That subject is fed by updateBySource,
 * or by the app-visibility subscription, which replays an update that was deferred while the app
 * was hidden. Categories are cached in two ways: a per-id request stream, and a plain map filled
 * as a side effect of getNewsCategories. initialize must run before getInstance returns anything,
 * and clean drops the instance and its visibility subscription.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.api.NewsApi;
import com.fenvitor.playerlibrary.model.NewsArticleAdsPlacement;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NewsSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class PressManager {

    private static PressManager instance;
    private static final String TAG = PressManager.class.getSimpleName();

    private ANRetrofit<NewsApi> anRetrofit;
    /**
     * One shared request stream per category id; an entry is removed when its request fails, so
     * the next call builds a new one.
     */
    private Map<String, Observable<NewsPostCategory>> categoryObservables = new HashMap<>();
    /**
     * Post-list streams keyed by category id, kept for the manager's lifetime; nothing here
     * removes entries.
     */
    private Map<String, Observable<List<NewsPost>>> postByCategoryObservables = new HashMap<>();
    /**
     * Post-list streams keyed by source, kept for the manager's lifetime like the category ones.
     */
    private Map<String, Observable<List<NewsPost>>> allPostsObservable = new HashMap<>();
    private Subscription subscription;
    /**
     * Each emission makes every post-list stream fetch again. Only the arrival of a value matters,
     * because the flatMaps ignore the emitted id. Earlier ids are replayed to new subscribers, so
     * a stream built later still gets a first fetch.
     */
    private ReplaySubject<String> updateSourceSubject;
    //keep a map with all source categories to avoid trips to the server
    private Map<String, NewsPostCategory> categoryMap = new HashMap<>();
    /**
     * True until the first update goes through or the first all-posts list arrives. While it is
     * true, updates are never deferred, even when the app is hidden.
     */
    private boolean firstRequest = true;
    /**
     * Set when an update is deferred while hidden. The visibility observer clears it and emits
     * sourceId once the app is visible again.
     */
    private boolean updateRequested = false;
    private String sourceId;

    private PressManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<NewsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(NewsApi.class)
                .build();

        updateSourceSubject = ReplaySubject.create(1);

        // Listens for app visibility changes for the manager's lifetime. The subscription is
        // released only by cleanInternal.
        subscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                //update only if it's visible and an update was requested
                if (aBoolean && updateRequested) {
                    updateRequested = false;
                    Log.d(TAG, "do update on app visible");
                    updateSourceSubject.onNext(sourceId);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        //trigger a first update
        updateSourceSubject.onNext(sourceId);
    }

    public static PressManager getInstance() {
        return instance;
    }

    /**
     * Replaces any existing instance with a new one; getInstance returns null until this has run.
     */
    public static void initialize(Context context) {
        instance = new PressManager(context);
    }

    /**
     * Example: the app is hidden after the first request, and updateBySource("a") then
     * updateBySource("b") are called. Only "b" is kept, and it is emitted once when the app
     * becomes visible again.
     */
    public void updateBySource(String sourceId) {
        //while the app is hidden, defer updates after the first one until it becomes visible
        if (!AppStateManager.getInstance().isAppVisibile() && !firstRequest) {
            updateRequested = true;
            this.sourceId = sourceId;
        } else {
            firstRequest = false;
            updateSourceSubject.onNext(sourceId);
        }
    }

    /**
     * The first subscriber starts the request. replay(1).autoConnect keeps the result, so later
     * subscribers get the same category without a new network call.
     */
    public Observable<NewsPostCategory> getNewsCategoryObservable(final String categoryId) {
        Observable<NewsPostCategory> categoryObservable = categoryObservables.get(categoryId);
        if (categoryObservable == null) {
            categoryObservable = anRetrofit.getService().getCategory(categoryId)
                    .doOnNext(new Action1<NewsPostCategory>() {
                        @Override
                        public void call(NewsPostCategory category) {
                        }
                    })
                    .doOnError(throwable -> categoryObservables.remove(categoryId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .replay(1)
                    .autoConnect();

            categoryObservables.put(categoryId, categoryObservable);
        }
        return categoryObservable;
    }

    /**
     * Reads only the map filled by getNewsCategories; returns null for ids not loaded that way.
     */
    public NewsPostCategory getNewsCategory(String categoryId) {
        return categoryMap.get(categoryId);
    }

    public Observable<List<NewsPost>> getPostsByCategory(final String categoryId) {
        Observable<List<NewsPost>> categoryPostsObservable = postByCategoryObservables.get(categoryId);
        if (categoryPostsObservable == null) {

            // Each source update from the subject starts a new category-posts request.
            // replay(1).refCount shares one upstream among current subscribers and gives late
            // subscribers the last list.
            categoryPostsObservable = updateSourceSubject.subscribeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<List<NewsPost>>>() {
                        @Override
                        public Observable<List<NewsPost>> call(String updatedSourceId) {
                            Log.d(TAG, "retrieve posts for category: " + categoryId);
                            // A failed request emits null instead of an error. This keeps the
                            // stream subscribed to the subject, so later updates can still
                            // refetch.
                            return anRetrofit.getService().getCategoryPosts(categoryId, null, null)
                                    .onErrorReturn(new Func1<Throwable, List<NewsPost>>() {
                                        @Override
                                        public List<NewsPost> call(Throwable throwable) {
                                            return null;
                                        }
                                    });
                        }})
                    .replay(1).refCount()
                    .onBackpressureLatest()
                    .observeOn(Schedulers.computation());

            postByCategoryObservables.put(categoryId, categoryPostsObservable);
        }
        return categoryPostsObservable;
    }

    /**
     * Not cached: every subscription makes a new request. Each category received is stored in
     * categoryMap by id, and a later category with the same id overwrites the earlier one.
     */
    public Observable<List<NewsPostCategory>> getNewsCategories(final String source) {
        return anRetrofit.getService().getCategories(source, null)
                .doOnNext(new Action1<List<NewsPostCategory>>() {
                    @Override
                    public void call(List<NewsPostCategory> newsPostCategories) {
                        if (newsPostCategories != null) {
                            for (NewsPostCategory  category : newsPostCategories) {
                                categoryMap.put(category.getId(), category);
                            }
                        }
                    }
                });
    }

    public Observable<List<NewsPost>> getNewsPosts(final String source) {
        Observable<List<NewsPost>> allPostsObservable = this.allPostsObservable.get(source);
        if (allPostsObservable == null) {
            // Same pattern as the category streams, but it fetches all posts of the given source
            // and delivers them on the main thread.
            allPostsObservable = updateSourceSubject.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<List<NewsPost>>>() {
                        @Override
                        public Observable<List<NewsPost>> call(String updatedSourceId) {
                            // As in getPostsByCategory, errors become a null list so the update
                            // subscription survives.
                            return anRetrofit.getService().getPosts(source, null, null)
                                    .onErrorReturn(new Func1<Throwable, List<NewsPost>>() {
                                        @Override
                                        public List<NewsPost> call(Throwable throwable) {
                                            return null;
                                        }
                                    });
                        }
                    })
                    .doOnNext(new Action1<List<NewsPost>>() {
                        @Override
                        public void call(List<NewsPost> newsPosts) {
                            // Receiving any post list, even a null one from a failed request, ends
                            // the first-request phase, so later hidden-app updates are deferred.
                            firstRequest = false;
                        }
                    })
                    .replay(1).refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            this.allPostsObservable.put(source, allPostsObservable);
        }
        return allPostsObservable;
    }

    /**
     * A null categoryId selects the source-wide stream. Any other value selects the category
     * stream, and source is not used.
     */
    public Observable<List<NewsPost>> getNewsPosts(final String source, final String categoryId) {
        if (categoryId == null)
            return getNewsPosts(source);
        else
            return getPostsByCategory(categoryId);
    }

    public Observable<NewsPost> getNewsPostById(final String postId) {
        return anRetrofit.getService().getPost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<NewsSource> getNewsSource(final String sourceId) {
        return anRetrofit.getService().getSource(sourceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the post content split for the given ads placement and turns the returned JSON map
     * into a UIObject tree.
     */
    public Observable<UIObject> getNewsPostUI(final String postId, NewsArticleAdsPlacement adsPlacement) {
        return anRetrofit.getService().getPostSplitContent(postId, adsPlacement)
                .map(new Func1<Map<String, Object>, UIObject>() {
                    @Override
                    public UIObject call(Map<String, Object> postDetailsJSON) {
                        try {
                            return JSONParser.parseJSON(postDetailsJSON);
                        } catch (Exception e) {
                            // The checked parse exception is wrapped so that it reaches
                            // subscribers through onError.
                            throw new RuntimeException(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation());
    }

    /**
     * After this, getInstance returns null until initialize is called again.
     */
    public static void clean() {
        if (instance != null)
            instance.cleanInternal();

        instance = null;
    }

    /**
     * Stops the visibility listener and drops the service and the static instance. Cached streams
     * stay in the maps of this discarded object.
     */
    public void cleanInternal() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        anRetrofit = null;

        instance = null;
    }
}
