/*
 * Declares the Retrofit endpoints under auth/: account registration, anonymous registration by
 * advertising identifier, per-channel stream tokens, two notification calls, and reading or
 * replacing the user profile. Every method sends a JSON content-type header, and each returns an
 * Observable that yields the decoded body or, for Void, completes with no value.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.CtlCallContext;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.fenvitor.playerlibrary.model.UserProfile;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AuthApi {

    @Headers("Content-Type: application/json")
    @POST("auth/register")
    Observable<Void> register();

    @Headers("Content-Type: application/json")
    @POST("auth/streams/{id}")
    Observable<StreamToken> getStreamToken(@Path("id") String channelId);

    @Headers("Content-Type: application/json")
    @POST("auth/register/anonymous")
    Observable<UserProfile> registerAnonymous(@Query(value = "advertisingIdentifier") String advertisingIdentifier);

    @GET("auth/payfone/authenticate")
    @Headers("Content-Type: application/json")
    Observable<Void> authenticateWithPayfone();

    @Headers("Content-Type: application/json")
    @POST("auth/ctl")
    Observable<Void> notifyCTLCall(@Body CtlCallContext callContext);

    @GET("auth/profile")
    @Headers("Content-Type: application/json")
    Observable<UserProfile> profile();

    /**
     * Uses the same auth/profile path as profile() and differs only by POST, which sends the given
     * profile as the body and decodes the one returned.
     */
    @Headers("Content-Type: application/json")
    @POST("auth/profile")
    Observable<UserProfile> updateProfile(@Body UserProfile userProfile);


}
