/*
 * Declares Retrofit endpoints to list topic names and to subscribe to or unsubscribe from one
 * topic, using POST and DELETE on the same topics/{topic} path.
 */
package com.fenvitor.playerlibrary.api;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface TopicsApi {

    @GET("topics")
    @Headers("Content-Type: application/json")
    Observable<List<String>> get();

    @POST("topics/{topic}")
    @Headers("Content-Type: application/json")
    Observable<Void> subscribe(@Path("topic") String topic);

    @DELETE("topics/{topic}")
    @Headers("Content-Type: application/json")
    Observable<Void> unsubscribe(@Path("topic") String topic);

}
