/*
 * Declares Retrofit utility endpoints that return social posts from a Facebook page, an RSS
 * address or a Twitter user, artwork info for a metadata string, and news articles for a station.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.ArtWorkInfo;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UtilsApi {

    @GET("utils/facebook/{facebookPageId}")
    Observable<List<SocialPost>> getFacebookFeed(@Path("facebookPageId") String facebookPageId);

    /**
     * The feed address goes as a query value, so Retrofit URL-encodes it instead of placing it in
     * the path.
     */
    @GET("utils/rss")
    Observable<List<SocialPost>> getRSSFeed(@Query("rssUrl") String rssUrl);

    @GET("utils/twitter/{twitterUserId}")
    Observable<List<SocialPost>> getTweetsForUser(@Path("twitterUserId") String twitterUserId);

    @GET("utils/artwork")
    Observable<ArtWorkInfo> getArtwork(@Query("metadata") String metadata);

    @GET("utils/news/{stationId}")
    Observable<List<NewsArticle>> getNews(@Path("stationId") String stationId);

}
