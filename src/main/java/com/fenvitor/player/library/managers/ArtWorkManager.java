/*
 * Fetches artwork info for a metadata string through UtilsApi and caches one shared observable per
 * string, so later callers reuse the same request and its last result. initialize must run before
 * getInstance, and each call replaces the instance along with its cache.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.api.UtilsApi;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ArtWorkManager {

    private static final String TAG = ArtWorkManager.class.getSimpleName();
    private static ArtWorkManager instance = null;
    private ANRetrofit<UtilsApi> anRetrofit;

    private Map<String, Observable<ArtWorkInfo>> artWorkInfoObservables = new HashMap<>();

    //constructor
    private ArtWorkManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<UtilsApi>()
            .baseUrl(context.getString(R.string.an_player_api))
            .setService(UtilsApi.class)
            .build();
    }

    //singleton access
    public static ArtWorkManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new ArtWorkManager(context);
    }

    public Observable<ArtWorkInfo> getArtWorkInfo(String metadata) {
        Observable<ArtWorkInfo> artWorkInfoObservable = artWorkInfoObservables.get(metadata);
        if (artWorkInfoObservable != null) return artWorkInfoObservable;

        // Polls: each response is delayed 5 seconds, repeat resubscribes after completion, and
        // takeUntil stops after the first non-null result. An error is logged and turned into a
        // single null, and replay(1).autoConnect starts on the first subscriber and replays the
        // last value to later ones.
        artWorkInfoObservable = anRetrofit.getService().getArtwork(metadata)
            .delay(5, TimeUnit.SECONDS)
            .repeat()
            .takeUntil(artWorkInfo -> artWorkInfo != null)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .doOnError(throwable -> Log.e(TAG, "Could not retrieve artwork for metadata" + metadata, throwable))
            .onErrorReturn(throwable -> null)
            .replay(1)
            .autoConnect();

        // The entry stays even after an error, so that key keeps replaying null.
        artWorkInfoObservables.put(metadata, artWorkInfoObservable);
        return artWorkInfoObservable;
    }
}
