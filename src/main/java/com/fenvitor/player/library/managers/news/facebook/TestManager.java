/*
 * Gives each key a shared ticker that emits an incrementing counter as a string every five
 * seconds, starting immediately. New subscribers get the last value replayed, and delivery happens
 * on the main thread.
 */
package com.fenvitor.player.library.managers.news.facebook;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class TestManager {

    private static final String TAG = "TestManager";

    private static TestManager instance = new TestManager();

    private TestManager() {

    }

    public static final TestManager getInstance() {

        return instance;
    }

    private HashMap<String,BehaviorSubject<String>> observableMap = new HashMap<>();
    private HashMap<String,Subscription>  subscriptionMap = new HashMap<>();

    /**
     * Shared by every key and incremented on each tick, so the values of different keys' tickers
     * interleave in one sequence.
     */
    private int count = 0;

    private HashMap<String, Observable<String>> obsMaps = new HashMap<>();

    public Subscription subscribe(String key, Action1<String> action){

        Observable<String> obs = obsMaps.get(key);
        if(obs == null){
            // Through refCount, the ticker runs only while subscribed. Resubscribing after
            // everyone has left restarts the interval, but count carries on from its last value.
            obs = Observable.interval(0, 5, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<String>>() {
                        @Override
                        public Observable<String> call(Long aLong) {
                            return Observable.just(""+count++);
                        }
                    }).replay(1).refCount().observeOn(AndroidSchedulers.mainThread());

            obsMaps.put(key, obs);
        }

        // The returned subscription must be unsubscribed for the ticker to stop.
        return obs.subscribe(action);
    }

    public void test() throws IOException {

    }

}
