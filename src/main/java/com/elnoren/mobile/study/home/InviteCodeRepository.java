/*
 * Builds network calls for invite codes and hands results back to callers through a callback or an
 * observer. Each method builds a new intercepted client for the same host, creates the
 * InviteCodeApi service and starts one request. requestInviteCodes reports through ApiCallback;
 * the observe methods pass an owner and observer to the returned request, so results are delivered
 * only while that owner allows. The two check methods parse replies with InviteCodeResultParser,
 * while the home-config and completion methods use the builder's default parsing.
 */
package com.elnoren.mobile.study.home;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.study.model.Data;
import com.elnoren.network.ApiResponse;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.network.callback.ApiCallback;
import com.fanzhou.util.AppInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One shared instance, created when the class loads and reached through getInstance().
 */
public class InviteCodeRepository {

    private static InviteCodeRepository instance = new InviteCodeRepository();

    private InviteCodeRepository() {
    }

    public static InviteCodeRepository getInstance(){
        return instance;
    }

    /**
     * A successful response with no body is handed to the callback as an empty Data, so onSuccess
     * never receives null; transport failures go to onFailure.
     */
    public void requestInviteCodes(String appId, final ApiCallback<Data<InviteCodeData>> callback) {
        // Retrofit's enqueue runs the request without blocking the caller and reports through the
        // callback below.
        RetrofitFactory.createInterceptedBuilder()
                .baseUrl("https://apps.portal.example/")
                .create(InviteCodeApi.class)
                .getInviteCodeList(appId)
                .enqueue(new Callback<Data<InviteCodeData>>() {
                    @Override
                    public void onResponse(Call<Data<InviteCodeData>> call, Response<Data<InviteCodeData>> response) {
                        // A non-2xx reply counts as a failure; the exception message carries only
                        // the status code, e.g. "HTTP 500".
                        if (!response.isSuccessful()) {
                            callback.onFailure(new RuntimeException("HTTP " + response.code()));
                            return;
                        }
                        // Retrofit gives a null body for some successful replies, such as a 204.
                        Data<InviteCodeData> data = response.body();
                        if (data == null) {
                            data = new Data<>();
                        }
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(Call<Data<InviteCodeData>> call, Throwable t) {
                        callback.onFailure(t);
                    }
                });
    }

    /**
     * Delivers the check of one code as ApiResponse states (loading, success, error); the owner
     * decides when the observer stops receiving.
     */
    public void observeInviteCodes(LifecycleOwner owner, String appId, Observer<ApiResponse<InviteCodeResult>> observer) {
        RetrofitFactory.createInterceptedBuilder()
                .setResponseParser(new InviteCodeResultParser())
                .baseUrl("https://apps.portal.example/")
                .create(InviteCodeApi.class)
                .checkInviteCode(appId).observe(owner, observer);
    }

    /**
     * Same check as observeInviteCodes with orgtype, cpi and style added, plus the app's version
     * from AppInfo.
     */
    public void observeInviteCodesPaged(LifecycleOwner owner, String appId, int orgtype, int cpi, int style, Observer<ApiResponse<InviteCodeResult>> observer) {
        RetrofitFactory.createInterceptedBuilder()
                .setResponseParser(new InviteCodeResultParser())
                .baseUrl("https://apps.portal.example/")
                .create(InviteCodeApi.class)
                .checkInviteCodeWithOptions(appId, orgtype, cpi, style, AppInfo.version)
                .observe(owner, observer);
    }

    /**
     * Not given InviteCodeResultParser, so the reply arrives as a plain Data.
     */
    public void observeHomeConfig(LifecycleOwner owner, String dwcode, Observer<ApiResponse<Data>> observer) {
        RetrofitFactory.createInterceptedBuilder()
                .baseUrl("https://apps.portal.example/")
                .create(InviteCodeApi.class)
                .getHomeConfig(dwcode).observe(owner, observer);
    }

    /**
     * Posts the info (e.g. a student number) that an invite code asked to complete.
     */
    public void observeCompleteValue(LifecycleOwner owner, String dwcode, String value, Observer<ApiResponse<Data>> observer) {
        RetrofitFactory.createInterceptedBuilder()
                .baseUrl("https://apps.portal.example/")
                .create(InviteCodeApi.class)
                .completeValue(dwcode, value).observe(owner, observer);
    }

}
