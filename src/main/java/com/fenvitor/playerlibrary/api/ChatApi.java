/*
 * Declares Retrofit chat endpoints: reading a topic and up to a limit of its comments, posting a
 * comment to a topic, and reporting a comment by numeric id with a reason and token as query
 * values.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.ChatTopic;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ChatApi {

    /**
     * A null limit drops the limit parameter from the URL.
     */
    @GET("chat/topic/{id}/comments")
    Observable<List<ChatComment>> getCommentsForTopic(@Path("id") String topicId, @Query(value = "limit") Integer limit);

    @GET("chat/topic/{id}")
    Observable<ChatTopic> getTopicById(@Path("id") String id);

    @POST("chat/topic/{id}/comments")
    Observable<ChatComment> postComment(@Path("id") String chatTopicId, @Body ChatComment chatComment);

    @PUT("chat/report/comment/{id}")
    Observable<Void> reportComment(@Path("id") Long id, @Query("reason") String reason, @Query("token") String token);

}
