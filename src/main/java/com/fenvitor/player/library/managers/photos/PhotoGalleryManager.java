package com.fenvitor.player.library.managers.photos;

import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Photo gallery manager.
 * It also includes singleton pattern meaning it should always return the same instance
 * no matter how many times its called
 */
public class PhotoGalleryManager {

    /**
     * Refresh period in seconds, because interval below uses TimeUnit.SECONDS: 3600 s means one
     * request per hour.
     */
    private static final long PERIOD = 3600L;
    private static final String TAG = PhotoGalleryManager.class.getSimpleName();
    /**
     * Created in the static block when the class loads, so StringsManager must be able to resolve
     * the API URL before this class is first touched.
     */
    private static PhotoGalleryManager instance;

    private ANRetrofit<PhotoGalleryService> anRetrofit;
    /**
     * One shared observable per station uuid. Entries are never removed, so each lives as long as
     * this manager.
     */
    private Map<String,Observable<List<PhotoGallery>>> observableGalleries = new HashMap<>();

    /**
     * Keyed by station uuid and gallery id joined with "-", e.g. station "s1" and gallery "g7"
     * give "s1-g7".
     */
    private HashMap<String, Observable<List<Photo>>> observableMap = new HashMap<>();
    static {
        instance = new PhotoGalleryManager();
    }

    public static PhotoGalleryManager getInstance() {
        return instance;
    }

    /**
     * The constructor is public, so extra instances can exist beside the static one, each with its
     * own caches.
     */
    public PhotoGalleryManager() {
        anRetrofit = new ANRetrofit.Builder<PhotoGalleryService>(). //
                baseUrl(StringsManager.getInstance().getString(R.string.an_player_api)).//
                setService(PhotoGalleryService.class).//
                build();
    }

    /**
     * Subscribe to observable
     * @param onPhotoGalleriesReceived this action is performed when the photos are downloaded and have been received
     */
    public Subscription subscribeToPhotoGalleries(final Action1<List<PhotoGallery>> onPhotoGalleriesReceived, String stationUuid) {
        // The pipeline turns request failures into empty lists, so this error action is reached
        // only by errors that get past those handlers.
        return getObservableForGalleries(stationUuid).subscribe(onPhotoGalleriesReceived, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Subscribe to observable
     * @param onPhotoGalleriesReceived this action is performed when the photos are downloaded and have been received
     */
    public Subscription subscribeToPhotos(final Action1<List<Photo>> onPhotoGalleriesReceived, String stationUuid, String galleryId) {
        return getObservableForPhotos(stationUuid, galleryId).subscribe(onPhotoGalleriesReceived, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Observable that holds photo gallery information about station with provided uuid.
     * If called multiple times - returns existing Observable (does not create additional
     * Observables)
     *
     * @param stationUuid of station in question.
     * @return observable that holds photo galleries received from server and also the helper logic
     * that sets Observable refresh period, error handling etc.
     */
    public Observable<List<PhotoGallery>> getObservableForGalleries(final String stationUuid) {

        Observable<List<PhotoGallery>> observable = observableGalleries.get(stationUuid);

        if (observable == null) {
            // The first tick fires at once, so subscribers get data without waiting a full period.
            observable = Observable.interval(0, PERIOD, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<List<PhotoGallery>>>() {
                        @Override
                        public Observable<List<PhotoGallery>> call(Long aLong) {
                            Log.d(TAG, "downloading photos....");
                            // Recovering inside the flatMap turns one failed request into an empty
                            // list for that tick. Without it, the error would end the interval and
                            // stop all later refreshes.
                            return anRetrofit.getService().listPhotoGalleries(stationUuid)
                                    .onErrorReturn(new Func1<Throwable, List<PhotoGallery>>() {
                                        @Override
                                        public List<PhotoGallery> call(Throwable throwable) {
                                            Log.e(TAG, "Could not retrieve photo galleries", throwable);
                                            return (new LinkedList<>());
                                        }
                                    });
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "Error", throwable);
                        }
                    })
                    .flatMap(new Func1<List<PhotoGallery>, Observable<List<PhotoGallery>>>() {
                        @Override
                        public Observable<List<PhotoGallery>> call(List<PhotoGallery> photoList) {
                            return Observable.just(photoList);
                        }
                    }).onErrorReturn(new Func1<Throwable, List<PhotoGallery>>() {
                        @Override
                        public List<PhotoGallery> call(Throwable throwable) {
                            Log.e(TAG, "Could not retrieve photo galleries", throwable);
                            throwable.printStackTrace();
                            return (new LinkedList<>());
                        }
                    }).replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            // cache for later reuse
            observableGalleries.put(stationUuid, observable);
        }
        return observable;
    }

    /**
     * Observable that holds photo information about station with provided uuid.
     * If called multiple times - returns existing Observable (does not create additional
     * Observables)
     *
     * @param stationUuid of station in question.
     * @return observable that holds photos received from server and also the helper logic
     * that sets Observable refresh period, error handling etc.
     */
    public Observable<List<Photo>> getObservableForPhotos(final String stationUuid, final String galleryId) {

        // Same caching rule as galleries, but per station and gallery pair.
        Observable<List<Photo>> observable = observableMap.get(stationUuid+"-"+galleryId);

        if (observable == null) {
            // Same pipeline as getObservableForGalleries: an immediate first request, hourly
            // repeats, failures turned into empty lists, and shared replay of the last result.
            observable = Observable.interval(0, PERIOD, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<List<Photo>>>() {
                        @Override
                        public Observable<List<Photo>> call(Long aLong) {
                            Log.d(TAG, "downloading photos....");
                            return anRetrofit.getService().listPhotos(stationUuid, galleryId)
                                    .onErrorReturn(new Func1<Throwable, List<Photo>>() {
                                        @Override
                                        public List<Photo> call(Throwable throwable) {
                                            Log.e(TAG, "Could not retrieve photos from server", throwable);
                                            return (new LinkedList<>());
                                        }
                                    });
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "Error", throwable);
                        }
                    })
                    .flatMap(new Func1<List<Photo>, Observable<List<Photo>>>() {
                        @Override
                        public Observable<List<Photo>> call(List<Photo> photoList) {
                            return Observable.just(photoList);
                        }
                    }).onErrorReturn(new Func1<Throwable, List<Photo>>() {
                        @Override
                        public List<Photo> call(Throwable throwable) {
                            Log.e(TAG, "Could not retrieve photos from server", throwable);
                            return (new LinkedList<>());
                        }
                    }).replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            // cache for later reuse
            observableMap.put(stationUuid+"-"+galleryId, observable);
        }
        return observable;
    }
}
