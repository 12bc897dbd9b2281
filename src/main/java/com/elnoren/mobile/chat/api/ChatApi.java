/*
 * Retrofit interface for the chat server's HTTP endpoints; Retrofit generates the implementation
 * and ChatManager2 builds it against its base URL. Every call is keyed by the caller's uid. Reads
 * are GET requests with query parameters, and writes are form-encoded POSTs.
 */
package com.elnoren.mobile.chat.api;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessage;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The chat server: the session, the user's conversations, a conversation's messages, sending,
 * recalling, calling.
 */
public interface ChatApi {

    /**
     * The response body is left raw, because ChatManager2 only checks whether the status was
     * successful.
     */
    @FormUrlEncoded
    @POST("chat/login")
    Call<ResponseBody> login(@Field("uid") String uid);

    @GET("chat/conversations")
    Call<List<ConversationInfo>> getConversations(@Query("uid") String uid);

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
