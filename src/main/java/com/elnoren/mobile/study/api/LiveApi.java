/*
 * Declares one form-encoded POST that sends the stream name, video id, status and type, and
 * returns the raw reply as a string.
 */
package com.elnoren.mobile.study.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LiveApi {
    /** Tells the media server that a pushed stream ended. */
    @FormUrlEncoded
    @POST("live/stopstream")
    Call<String> stopStream(@Field("streamName") String streamName, @Field("vdoid") String vdoid,
                            @Field("status") int status, @Field("type") int type);
}
