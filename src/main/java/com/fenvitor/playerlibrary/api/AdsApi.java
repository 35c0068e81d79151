/*
 * Declares the Retrofit endpoints for ad settings: one GET returns a station's ad configuration,
 * and a second GET on the tag path sends ad-view details for a chosen configuration.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.StationAdConfig;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AdsApi {

    @GET("ads/stations/{stationId}")
    Observable<StationAdConfig> getStationConfigs(@Path("stationId") String stationId);

    /**
     * Each null query argument is left out of the URL, and the Void result only signals completion
     * or error.
     */
    @GET("ads/stations/{stationId}/tag/{adConfigId}")
    Observable<Void> getAdvertisingTag(@Path("stationId") String stationId,
                                       @Path("adConfigId") String adConfigId,
                                       @Query("video") Boolean video,
                                       @Query("buyerName") String buyerName,
                                       @Query("buyerPrice") String buyerPrice,
                                       @Query("adViewId") String adViewId
    );


}
