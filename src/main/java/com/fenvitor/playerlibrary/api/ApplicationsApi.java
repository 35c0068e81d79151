/*
 * Declares Retrofit endpoints keyed by application name under applications/: fetching the
 * application record, its per-locale string table and its restriction list, and storing a GDPR
 * consent flag with PUT.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApplicationsApi {

    @GET("applications/{name}")
    Observable<Application> getApplication(@Path("name") String application, @Query(value = "carrier") String carrier);

    @GET("applications/{name}/strings/{locale}")
    Observable<Map<String, String>> getStrings(@Path("name") String application, @Path("locale") String locale);

    /**
     * The Boolean consent becomes the path segment true or false, and Retrofit rejects a null path
     * value, so a choice must always be given.
     */
    @PUT("applications/{name}/gdpr-consent/{userConsent}")
    Observable<Void> setGdprUserConsent(@Path("name") String application, @Path("userConsent") Boolean userConsent);

    @GET("applications/{name}/restrictions")
    Observable<List<ApplicationRestriction>> getRestrictions(@Path("name") String applicationName);

}
