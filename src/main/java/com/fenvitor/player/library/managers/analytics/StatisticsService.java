/*
 * Retrofit interface with two POST calls relative to the configured base URL. One uploads a single
 * multipart part to statistics and the other sends a Statistic body to statistics/events. Both
 * return Call<Void>, so only the response status is used.
 */
package com.fenvitor.player.library.managers.analytics;

import com.fenvitor.playerlibrary.model.Statistic;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Defines the REST API for analytics service
 */
public interface StatisticsService {

    @Multipart
    @POST("statistics")
    Call<Void> uploadStatistics(@Part MultipartBody.Part zip);


    @POST("statistics/events")
    Call<Void> uploadStatisticsEvents(@Body Statistic statistic);

}
