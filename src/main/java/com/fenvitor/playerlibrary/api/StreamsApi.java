/*
 * Declares one Retrofit GET that pages through a stream's tracks, where a null page or size is
 * dropped from the query.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface StreamsApi {

    @GET("streams/{streamId}/tracks")
    @Headers("Content-Type: application/json")
    Observable<List<MusicTrack>> getTracks(@Path("streamId") String streamId, @Query("page") Integer page, @Query("size") Integer size);

}
