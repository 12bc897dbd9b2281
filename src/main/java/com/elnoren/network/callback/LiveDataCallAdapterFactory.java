package com.elnoren.network.callback;

import android.arch.lifecycle.LiveData;

import com.elnoren.network.ApiResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Gives a service method's {@code LiveData<ApiResponse<T>>}: the call starts when the LiveData
 * first gets an active observer, which sees loading, then the body or the failure (an HTTP error
 * status is a failure).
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
        Type apiResponseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(apiResponseType) != ApiResponse.class || !(apiResponseType instanceof ParameterizedType)) {
            return null;
        }
        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) apiResponseType);
        return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
            @Override
            public Type responseType() {
                return bodyType;
            }

            @Override
            public LiveData<ApiResponse<Object>> adapt(final Call<Object> call) {
                return new LiveData<ApiResponse<Object>>() {
                    private final AtomicBoolean started = new AtomicBoolean();

                    @Override
                    protected void onActive() {
                        if (!started.compareAndSet(false, true)) {
                            return;
                        }
                        setValue(ApiResponse.loading());
                        call.enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                if (response.isSuccessful()) {
                                    postValue(ApiResponse.success(response.body()));
                                } else {
                                    postValue(ApiResponse.error(new HttpException(response)));
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                postValue(ApiResponse.error(t));
                            }
                        });
                    }
                };
            }
        };
    }
}
