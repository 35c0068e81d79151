/*
 * Declares Retrofit poll endpoints: listing a station's polls, all or only active ones, reading
 * one poll, fetching stats for one poll or a whole station, and posting an answer id for a poll.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Poll;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface PollsApi {

    @GET("polls/station/{id}/active")
    Observable<List<Poll>> getActivePollsByStation(@Path("id") String stationId);

    @GET("polls/station/{id}")
    Observable<List<Poll>> getPollsByStation(@Path("id") String stationId);

    @GET("polls/{id}")
    Observable<Poll> getPoll(@Path("id") String pollId);

    @GET("polls/{id}/stats")
    Observable<Poll> getPollStats(@Path("id") String pollId);

    @GET("polls/station/{id}/stats")
    Observable<List<Poll>> getPollsStats(@Path("id") String stationId);

    /**
     * The answer is carried only in the path, and no body is sent.
     */
    @POST("polls/{id}/answer/{answerId}")
    Observable<Void> postAnswer(@Path("id") String pollId, @Path("answerId") String answerId);

}
