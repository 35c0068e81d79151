/*
 * Declares Retrofit endpoints under notifications/: registering a device token through a normal or
 * a development path, switching notifications on or off per station or for silent notifications,
 * and reading per-station settings or a station's notifications.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Notification;
import com.fenvitor.playerlibrary.model.NotificationByStation;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface NotificationsApi {

    @Headers("Content-Type: application/json")
    @POST("notifications/{token}")
    Observable<Void> register1(@Path("token") String token);

    @Headers("Content-Type: application/json")
    @POST("notifications/development/{token}")
    Observable<Void> registerDevelopment(@Path("token") String token);

    /**
     * Both path values are required; the Boolean becomes the segment true or false, so station 42
     * with true gives notifications/42/true.
     */
    @Headers("Content-Type: application/json")
    @PUT("notifications/{stationId}/{status}")
    Observable<Void> setStatus(@Path("stationId") String stationId,
                               @Path("status") Boolean status);

    @Headers("Content-Type: application/json")
    @PUT("notifications/silent/{status}")
    Observable<Void> setSilentNotificationsStatus(@Path("status") Boolean status);

    @Headers("Content-Type: application/json")
    @GET("notifications")
    Observable<List<NotificationByStation>> getStatus();

    @Headers("Content-Type: application/json")
    @GET("notifications/{stationId}")
    Observable<List<Notification>> getNotifications(@Path("stationId") String stationId);


}
