/*
 * Declares three Retrofit POST endpoints returning Observables: a parameterless anonymous
 * registration, a profile update, and a purchase registration, with the last two sent as request
 * bodies.
 */
package com.fenvitor.player.library.managers.profile;

import com.fenvitor.playerlibrary.model.Purchase;
import com.fenvitor.playerlibrary.model.UserProfile;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ProfileService {

    @POST("auth/register/anonymous")
    Observable<UserProfile> registerAnonymous();

    @POST("auth/profile")
    Observable<UserProfile> updateProfile(@Body UserProfile userProfile);

    @POST("auth/purchases")
    Observable<Void> registerPurchase(@Body Purchase purchase);

}
