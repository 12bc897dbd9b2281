/*
 * Retrofit declarations of two form-encoded POST calls whose replies come back as raw strings. The
 * Retrofit instance that builds this interface supplies the base URL and the String converter.
 */
package com.elnoren.mobile.study.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CourseApi {
    /** Uploads a batch of micro-course recorder logs (a JSON array). */
    @FormUrlEncoded
    @POST("log/upload")
    Call<String> uploadLog(@Field("puid") String puid, @Field("clientInfo") String clientInfo, @Field("appType") int appType,
                           @Field("appName") String appName, @Field("logs") String logs);

    /** Saves the chosen resources into a course. */
    @FormUrlEncoded
    @POST("gas/course/saveselectinfo")
    Call<String> saveSelectInfo(@Field("courseid") String courseId, @Field("flag") String flag, @Field("body") String body);
}
