/*
 * Declares Retrofit endpoints scoped by station id under stations/: the station record, its
 * schedule and a date-range schedule table, its channels listed or fetched singly, social groups
 * and news, photo galleries and their photos, the day's chat topic, the layout map, and marking
 * podcasts as downloaded or removing that mark. Optional filters such as quality, carrier, page
 * and size travel as query values, which Retrofit leaves out when null, while every path value
 * must be given.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Schedule;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;
import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface StationsApi {

    @GET("stations/{id}")
    Observable<Station> getStation(@Path(value = "id") String stationId, @Query("carrier") String carrier);

    @GET("stations/{id}/schedule")
    Observable<Schedule> getSchedule(@Path("id") String stationId);

    /**
     * The start date, end date and timezone go out as the given strings, with no formatting done
     * here.
     */
    @GET("stations/{id}/schedule-table")
    Observable<List<ProgramSchedule>> getScheduleTable(@Path("id") String stationId,
                                               @Query("startDate") String startDate,
                                               @Query("endDate") String endDate,
                                               @Query("timezone") String timezone);

    @GET("stations/{id}/channels")
    Observable<List<Channel>> getChannels(@Path(value = "id") String stationId, @Query("quality") String quality, @Query("carrier") String carrier);

    @GET("stations/{stationId}/channels/{channelId}")
    Observable<Channel> getChannel(@Path(value = "stationId") String stationId,
                                   @Path(value = "channelId") String channelId,
                                   @Query("quality") String quality,
                                   @Query("carrier") String carrier,
                                   @Query("page") Integer page,
                                   @Query("size") Integer size);

    @GET("stations/{id}/social")
    Observable<List<SocialGroup>> getSocialItems(@Path("id") String stationId);

    @Headers("Content-Type: application/json")
    @GET("stations/{id}/galleries")
    Observable<List<PhotoGallery>> getGalleries(@Path("id") String stationId);

    /**
     * Path values are matched by name, not argument order, so gallery 3 and station 7 give
     * stations/7/galleries/3/photos even though galleryId comes first.
     */
    @Headers("Content-Type: application/json")
    @GET("stations/{id}/galleries/{galleryId}/photos")
    Observable<List<Photo>> getGalleryPhotos(@Path("galleryId") String galleryId,
                                            @Path("id") String stationId);

    @GET("stations/{id}/dayTopic")
    Observable<ChatTopic> getDayTopic(@Path("id") String stationId);

    /**
     * Retrofit repeats the query for each list element, so a list of a and b gives
     * networks=a&networks=b.
     */
    @GET("stations/{id}/news")
    Observable<List<SocialNews>> getStationNews(@Path("id") String stationId, @Query("networks") List<String> networks);

    @GET("stations/{id}/layout")
    Observable<Map<String, Object>> getStationView(@Path("id") String stationId, @Query("version") Long appVersion, @Query("isDev") Boolean isDevelopment);

    /**
     * PUT and DELETE share one path, so the same station and podcast ids mark and unmark a
     * download.
     */
    @PUT("stations/{stationId}/downloads/{podcastId}")
    Observable<Void> addDownloadedPodcast(@Path("stationId") String stationId, @Path("podcastId") String podcastId);

    @DELETE("stations/{stationId}/downloads/{podcastId}")
    Observable<Void> deleteDownloadedPodcast(@Path("stationId") String stationId, @Path("podcastId") String podcastId);

}
