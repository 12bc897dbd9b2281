package com.elnoren.network.callback;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.network.ApiResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 让服务方法返回 {@code LiveData<ApiResponse<T>>}：先给出加载中，请求结束后给出成功或失败。
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {
    public static CallAdapter.Factory create() {
        return new LiveDataCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != LiveData.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type wrapped = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(wrapped) != ApiResponse.class || !(wrapped instanceof ParameterizedType)) {
            return null;
        }
        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) wrapped);
        return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
            @Override
            public Type responseType() {
                return bodyType;
            }

            @Override
            public LiveData<ApiResponse<Object>> adapt(final Call<Object> call) {
                final MutableLiveData<ApiResponse<Object>> liveData = new MutableLiveData<>();
                liveData.postValue(ApiResponse.loading());
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> c, Response<Object> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(ApiResponse.success(response.body()));
                        } else {
                            liveData.postValue(ApiResponse.error(new IOException("HTTP " + response.code())));
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> c, Throwable t) {
                        liveData.postValue(ApiResponse.error(t));
                    }
                });
                return liveData;
            }
        };
    }
}
