/*
 * Retrofit endpoint that returns a station's news articles as an Rx stream, with the station id
 * placed in the path.
 */
package com.fenvitor.player.library.managers.smartnews;

import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface SmartNewsService {

    @GET("utils/news/{stationId}")
    Observable<List<NewsArticle>> getNews(@Path("stationId") String stationId);

}
