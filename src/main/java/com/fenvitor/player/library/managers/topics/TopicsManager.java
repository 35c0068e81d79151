/*
 * Keeps the user's topic subscriptions in step with the player API. subscribe and unsubscribe send
 * a request on the io thread and, on success, push the new state to a per-topic replay subject
 * and, once the list has been loaded, to a shared list subject. getSubscribedTopics fetches the
 * list only while none is held, then returns an observable that replays the latest list on the
 * main thread. initialize must run before getInstance returns anything but null.
 */
package com.fenvitor.player.library.managers.topics;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class TopicsManager {

    private static final String TAG = TopicsManager.class.getSimpleName();

    private static TopicsManager instance;
    private ANRetrofit<TopicsService> anRetrofit;
    private Observable<List<String>> listObservable;
    /**
     * Replays only the last list, so a late subscriber gets the current topics at once.
     */
    private ReplaySubject<List<String>> listSubject;
    /**
     * Null until the first successful fetch, and that null is what gates both the fetch and the
     * list updates; subscribe and unsubscribe change this same list in place and emit it again.
     */
    private List<String> subscribedTopics;
    /**
     * One subject per topic, created lazily by getTopicSubject and never removed.
     */
    private Map<String, ReplaySubject<Boolean>> topicsMap = new HashMap<>();

    public static TopicsManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new TopicsManager(context);
    }

    private TopicsManager(Context context) {
        anRetrofit = new ANRetrofit.Builder()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(TopicsService.class)
                .build();
        listSubject = ReplaySubject.createWithSize(1);
        // Callers get the subject through this wrapper, so delivery is on the main thread.
        listObservable = listSubject
                .asObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The listener gets true on success and false on any error; on error neither the topic subject
     * nor the list changes.
     */
    public void subscribe(final String topic, final Action1<Boolean> listener) {
        anRetrofit.getService().subscribe(topic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.d(TAG, "subscribed " + topic);
                        getTopicSubject(topic).onNext(true);

                        // Updates the list only if it has been loaded and lacks the topic, which
                        // keeps duplicates out; re-emitting the same list instance tells list
                        // observers it changed.
                        if (subscribedTopics != null && !subscribedTopics.contains(topic)) {
                            subscribedTopics.add(topic);
                            listSubject.onNext(subscribedTopics);
                        }

                        if (listener != null) {
                            listener.call(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.call(false);
                        }
                    }
                });
    }

    /**
     * Mirror of subscribe: on success the topic's subject gets false and the topic leaves the
     * loaded list.
     */
    public void unsubscribe(final String topic, final Action1<Boolean> listener) {
        anRetrofit.getService().unsubscribe(topic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.d(TAG, "unsubscribed " + topic);
                        getTopicSubject(topic).onNext(false);

                        if (subscribedTopics != null && subscribedTopics.contains(topic)) {
                            subscribedTopics.remove(topic);
                            listSubject.onNext(subscribedTopics);
                        }

                        if (listener != null) {
                            listener.call(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.call(false);
                        }
                    }
                });
    }

    /**
     * The fetch starts only while subscribedTopics is null; a failed fetch leaves it null, so the
     * next call tries again, and calls made before the first reply each start their own fetch.
     */
    public Observable<List<String>> getSubscribedTopics() {
        if (subscribedTopics == null) {
            anRetrofit.getService().getSubscribedTopics()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> list) {
                            subscribedTopics = list;
                            // Every returned topic is marked subscribed; topics that are absent
                            // keep whatever their subject held before.
                            for (String topic : subscribedTopics) {
                                getTopicSubject(topic).onNext(true);
                            }
                            listSubject.onNext(subscribedTopics);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure nothing is emitted, so list observers see no value until
                            // a later fetch succeeds.
                            throwable.printStackTrace();
                        }
                    });
        }
        return listObservable;
    }

    /**
     * A new subject is seeded with false, so asking about a topic before any reply yields false,
     * and after subscribe("x") succeeds the same subject replays true.
     */
    public ReplaySubject<Boolean> getTopicSubject(String topic) {
        ReplaySubject<Boolean> topicSubject = topicsMap.get(topic);
        if (topicSubject == null) {
            topicSubject = ReplaySubject.createWithSize(1);
            topicSubject.onNext(false);
            topicsMap.put(topic, topicSubject);
        }
        return topicSubject;
    }

}
