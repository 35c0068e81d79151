/*
 * Retrofit interface that fetches a user's recent posts from utils/twitter/{username} as
 * SocialPost objects.
 */
package com.fenvitor.player.library.managers.twitter;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface TwitterService {
    @GET("utils/twitter/{username}")
    Observable<List<SocialPost>> getUserTimeline(@Path("username") String userName);
}
