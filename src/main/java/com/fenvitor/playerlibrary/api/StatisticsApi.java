/*
 * Declares one Retrofit POST that sends a statistic event as a JSON body to statistics/events,
 * expecting no response body.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Statistic;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface StatisticsApi {

    @Headers("Content-Type: application/json")
    @POST("statistics/events")
    Observable<Void> create1(@Body Statistic statistic);

}
