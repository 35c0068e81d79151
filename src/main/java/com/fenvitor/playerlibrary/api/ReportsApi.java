/*
 * Declares Retrofit endpoints to send a station report as a multipart form with a file and text
 * fields, and to fetch a report by attachment id.
 */
package com.fenvitor.playerlibrary.api;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

public interface ReportsApi {

    /**
     * The escaped quotes in the file part's name end the name early and append a filename
     * attribute, giving a Content-Disposition of form-data; name="report"; filename="report".
     */
    @Multipart
    @POST("reports/{stationId}")
    Observable<Void> create(@Path("stationId") String stationId,
                            @Part("report\"; filename=\"report")
                                    RequestBody filePart,
                            @Part("userName") String username,
                            @Part("email") String userEmail,
                            @Part("phone") String phone,
                            @Part("message") String message,
                            @Part("latitude") String latitude,
                            @Part("longitude") String longitude);

    @GET("reports/{attachmentGuid}")
    public Observable<Void> getDocument(@Path("attachmentGuid") String attachmentGuid);

}
