/*
 * Posts a log string for the signed-in account to the live log endpoint as a form with the fields
 * puid and log; getInstance hands out one shared instance.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.network.RetrofitFactory;
import com.elnoren.study.account.AccountManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sends a voice live's start, stop and error logs to the log server.
 */
public class LiveLogUploader {
    private static final LiveLogUploader INSTANCE = new LiveLogUploader();

    interface LiveLogApi {
        @FormUrlEncoded
        @POST("live/log")
        Call<String> upload(@Field("puid") String puid, @Field("log") String log);
    }

    public static LiveLogUploader getInstance() {
        return INSTANCE;
    }

    public void upload(Context context, String logJson) {
        // A fresh Retrofit client is built on each call. enqueue runs the POST off the calling
        // thread and returns at once, so the caller is not blocked.
        RetrofitFactory.createBuilder().baseUrl("https://logs.example/").create(LiveLogApi.class)
                .upload(AccountManager.getInstance().getAccount().getPuid(), logJson)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }
}
