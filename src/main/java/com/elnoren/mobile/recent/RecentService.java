/*
 * Declares the server endpoints for recent records as Retrofit calls: fetching, syncing a channel
 * list, deleting, changing pin state and adding a record. Each is a POST returning the raw
 * ResponseBody for the caller to parse, and the form fields match ResourceLog's cataid, key and
 * topsign.
 */
package com.elnoren.mobile.recent;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RecentService {

    /**
     * Root that the relative paths below resolve against when a Retrofit instance is built with
     * it.
     */
    String BASE_URL = "http://apps.example/";

    @POST("apis/recent/getRecord.jspx")
    Call<ResponseBody> getRecord();

    @FormUrlEncoded
    @POST("apis/recent/syncRecord.jspx")
    Call<ResponseBody> syncRecord(@Field("channelList") String channelList);

    @FormUrlEncoded
    @POST("apis/recent/delRecord.jspx")
    Call<ResponseBody> delRecord(@Field("cataid") String cataid, @Field("key") String key);

    @FormUrlEncoded
    @POST("apis/recent/updateTopRecord.jspx")
    Call<ResponseBody> updateTopRecord(
            @Field("cataid") String cataid,
            @Field("key") String key,
            @Field("topsign") int topsign);

    @FormUrlEncoded
    @POST("apis/recent/addRecord.jspx")
    Call<ResponseBody> addRecord(
            @Field("cataid") String cataid,
            @Field("key") String key,
            @Field("topsign") int topsign,
            @Field("content") String content);

}
