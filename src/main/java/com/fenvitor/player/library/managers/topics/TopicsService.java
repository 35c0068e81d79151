/*
 * Retrofit interface for the topic endpoints: POST and DELETE on topics/{topic} subscribe and
 * unsubscribe, and GET topics lists subscribed names.
 */
package com.fenvitor.player.library.managers.topics;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface TopicsService {
    @POST("topics/{topic}")
    Observable<Void> subscribe(@Path("topic") String topic);

    @DELETE("topics/{topic}")
    Observable<Void> unsubscribe(@Path("topic") String topic);

    @GET("topics")
    Observable<List<String>> getSubscribedTopics();
}
