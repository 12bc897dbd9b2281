package com.elnoren.mobile.chat.api;

import com.elnoren.mobile.live.LiveStatus;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The live server's status call.
 */
public interface LiveApi {

    @GET("live/status")
    Call<LiveStatus> getLiveStatus(@Query("streamName") String streamName, @Query("vdoid") String vdoid);
}
