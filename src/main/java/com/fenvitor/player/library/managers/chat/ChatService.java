/*
 * Retrofit endpoints for chat topics and comments, resolved against the base URL that ChatManager
 * configures. Topic, comment list and post requests use the topic id in the path. A report sends
 * the comment id in the path and the reason and token as query parameters.
 */
package com.fenvitor.player.library.managers.chat;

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

/**
 * Retrofit service for the chat comments
 */
public interface ChatService {
    @GET("chat/topic/{id}")
    Observable<ChatTopic> getChatTopic(@Path("id") String topicId);

    @GET("chat/topic/{id}/comments")
    Observable<List<ChatComment>> getComments(@Path("id") String topicId);

    @POST("chat/topic/{id}/comments")
    Observable<ChatComment> postComment(@Path("id") String radioId, @Body ChatComment comment);

    @PUT("chat/report/comment/{id}")
    Observable<Void> reportComment(@Path("id") Long commentId, @Query("reason") String reason, @Query("token") String token);

}
