/*
 * Declares a Retrofit endpoint that fetches an application's strings for one locale as a
 * key-to-text map, delivered as an RxJava Observable.
 */
package com.fenvitor.player.library.managers.localization;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface ApplicationsService {

    @GET("applications/{applicationId}/strings/{locale}")
    Observable<Map<String, String>> getStrings(@Path("applicationId") String applicationId, @Path("locale") String locale);
}
