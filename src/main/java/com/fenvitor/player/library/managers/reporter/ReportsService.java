package com.fenvitor.player.library.managers.reporter;

import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Backend service that receives a listener's report: the form fields and an optional attached file
 * (same endpoint and part names as ReportsApi.create).
 */
public interface ReportsService {

    /**
     * Observable<Void> carries no response body: the caller learns only success or failure.
     * Retrofit URL-encodes stationId before placing it in the path.
     */
    @Multipart
    @POST("reports/{stationId}")
    Observable<Void> postReport(@Path("stationId") String stationId,
                                @Part MultipartBody.Part userName,
                                @Part MultipartBody.Part phone,
                                @Part MultipartBody.Part email,
                                @Part MultipartBody.Part message,
                                @Part MultipartBody.Part report);
}
