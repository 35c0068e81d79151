/*
 * Declares Retrofit read endpoints for news under news/, linked by ids: sources list their users
 * and categories, and posts are listed per source, user or category, then fetched singly with
 * their content and media. The three post lists page the same way with page and size queries. One
 * POST sends an ad placement body for a post and gets back an untyped map.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.NewsArticleAdsPlacement;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NewsPostMedia;
import com.fenvitor.playerlibrary.model.NewsPostUser;
import com.fenvitor.playerlibrary.model.NewsSource;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface NewsApi {

    @GET("news/sources")
    Observable<List<NewsSource>> getSources();

    @GET("news/sources/{id}")
    Observable<NewsSource> getSource(@Path("id") String sourceId);

    @GET("news/sources/{id}/users")
    Observable<List<NewsPostUser>> getUsers(@Path("id") String sourceId);

    @GET("news/users/{id}")
    Observable<NewsPostUser> getUser(@Path("id") String userId);

    @GET("news/sources/{id}/categories")
    Observable<List<NewsPostCategory>> getCategories(@Path("id") String sourceId,
                                                     @Query(value = "recommended") Boolean recommended);

    /**
     * Null page or size arguments are left out of the query string, and the same holds for the
     * user and category post lists below.
     */
    @GET("news/sources/{id}/posts")
    Observable<List<NewsPost>> getPosts(@Path("id") String sourceId, @Query(value = "page") Integer page, @Query(value = "size") Integer size);

    @GET("news/users/{id}/posts")
    Observable<List<NewsPost>> getUserPosts(@Path("id") String userId, @Query(value = "page") Integer page, @Query(value = "size") Integer size);

    @GET("news/categories/{id}/posts")
    Observable<List<NewsPost>> getCategoryPosts(@Path("id") String categoryId, @Query(value = "page") Integer page, @Query(value = "size") Integer size);

    @GET("news/posts/{id}")
    Observable<NewsPost> getPost(@Path("id") String postId);

    /**
     * Returns the body as a String rather than a model, so the Retrofit instance needs a converter
     * that can produce String.
     */
    @GET("news/posts/{id}/content")
    Observable<String> getPostContent(@Path("id") String postId);

    @GET("news/posts/{id}/media")
    Observable<List<NewsPostMedia>> getPostMedia(@Path("id") String postId);

    @GET("news/categories/{id}")
    Observable<NewsPostCategory> getCategory(@Path("id") String categoryId);

    @POST("news/posts/{id}/splitcontent")
    Observable<Map<String, Object>> getPostSplitContent(@Path("id") String postId, @Body NewsArticleAdsPlacement ads);

}
