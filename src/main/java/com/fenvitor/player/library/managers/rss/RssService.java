/*
 * Declares the Retrofit GET call that asks the player API's RSS utility to fetch a feed, passed as
 * the `rssUrl` query parameter, as social posts.
 */
package com.fenvitor.player.library.managers.rss;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface RssService {
    @GET("utils/rss")
    Observable<List<SocialPost>> listPosts(@Query("rssUrl") String rssUrl);
}
