package com.elnoren.mobile.chat.api;

import com.elnoren.mobile.chat.bean.ChatMessage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The chat server: a conversation's messages, sending, recalling, calling.
 */
public interface ChatApi {

    @GET("chat/messages")
    Call<List<ChatMessage>> getMessages(@Query("uid") String uid, @Query("conversationId") String conversationId);

    @FormUrlEncoded
    @POST("chat/send")
    Call<ChatMessage> send(@Field("uid") String uid, @Field("conversationId") String conversationId, @Field("text") String text);

    @FormUrlEncoded
    @POST("chat/recall")
    Call<ChatMessage> recall(@Field("uid") String uid, @Field("conversationId") String conversationId, @Field("id") String id);

    @FormUrlEncoded
    @POST("chat/call")
    Call<ChatMessage> call(@Field("uid") String uid, @Field("conversationId") String conversationId);
}
