/*
 * Retrofit declarations of the invite-code endpoints. Listing a user's codes returns a plain Call;
 * checking a code, fetching home config and completing a value return LiveData wrapped in
 * ApiResponse. The envelope here is study.model.Data, not the study.api one.
 */
package com.elnoren.mobile.study.home;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.study.model.Data;
import com.elnoren.network.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The invite-code calls of the apps portal.
 */
public interface InviteCodeApi {
    @GET("apis/invitecode/getInviteCodeList")
    Call<Data<InviteCodeData>> getInviteCodeList(@Query("uid") String uid);

    @GET("apis/invitecode/checkInviteCode")
    LiveData<ApiResponse<InviteCodeResult>> checkInviteCode(@Query("dwcode") String dwcode);

    /**
     * Same path as checkInviteCode, with extra query values added.
     */
    @GET("apis/invitecode/checkInviteCode")
    LiveData<ApiResponse<InviteCodeResult>> checkInviteCodeWithOptions(@Query("dwcode") String dwcode, @Query("orgtype") int orgtype,
                                                                       @Query("cpi") int cpi, @Query("style") int style, @Query("version") String version);

    @GET("apis/invitecode/delHomeConfig")
    LiveData<ApiResponse<Data>> getHomeConfig(@Query("dwcode") String dwcode);

    /**
     * This value goes in a form body, while the other calls put theirs in the query.
     */
    @FormUrlEncoded
    @POST("apis/invitecode/completeValue")
    LiveData<ApiResponse<Data>> completeValue(@Field("invitecode") String invitecode, @Field("value") String value);
}
