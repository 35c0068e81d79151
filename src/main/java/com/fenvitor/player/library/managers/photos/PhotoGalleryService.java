/*
 * Declares two Retrofit GET endpoints that return RxJava Observables: one lists a station's
 * galleries and one lists the photos of a single gallery, with both identifiers placed into the
 * URL path.
 */
package com.fenvitor.player.library.managers.photos;

import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface PhotoGalleryService {

    @GET("stations/{stationUid}/galleries")
    Observable<List<PhotoGallery>> listPhotoGalleries(@Path("stationUid") String stationUid);

    @GET("stations/{stationUid}/galleries/{galleryId}/photos")
    Observable<List<Photo>> listPhotos(@Path("stationUid") String stationUid, @Path("galleryId") String galleryId);

}
