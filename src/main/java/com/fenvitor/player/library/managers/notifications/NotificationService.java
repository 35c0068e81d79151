/*
 * Declares the Retrofit endpoints that NotificationManager builds a client for; each method maps
 * one HTTP request under the notifications path to an Rx Observable, with every argument sent as a
 * path segment.
 */
package com.fenvitor.player.library.managers.notifications;

import com.fenvitor.playerlibrary.model.NotificationByStation;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface NotificationService {

    @POST("notifications/{token}")
    Observable<Void> updateToken(@Path("token") String token);

    @GET("notifications/{stationUid}/")
    Observable<com.fenvitor.playerlibrary.model.Notification> getNotificationsForStation(@Path("stationUid") String stationId);

    /**
     * The Boolean reaches the path as its text, true or false.
     */
    @PUT("notifications/{stationUid}/{status}")
    Observable<Void> setNotificationStatus(@Path("stationUid") String stationUid, @Path("status") Boolean enabled);

    @GET("notifications")
    Observable<List<NotificationByStation>> getNotificationsStatus();

}
