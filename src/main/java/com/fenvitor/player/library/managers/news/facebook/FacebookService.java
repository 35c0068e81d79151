/*
 * A Retrofit interface that fetches a page's posts from the player API path utils/facebook/{page},
 * returned as an Rx Observable of SocialPost lists.
 */
package com.fenvitor.player.library.managers.news.facebook;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface FacebookService {

    @GET("utils/facebook/{page}")
    public Observable<List<SocialPost>> getPageFeed(@Path("page") String page);

}
