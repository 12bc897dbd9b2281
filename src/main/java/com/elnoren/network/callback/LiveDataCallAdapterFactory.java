package com.elnoren.network.callback;

import android.arch.lifecycle.LiveData;

import com.elnoren.network.ApiResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Service methods that return {@code LiveData<ApiResponse<T>>}: the call starts when the LiveData
 * is first observed, which sees loading, then the body or the error.
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    public static LiveDataCallAdapterFactory create() {
        return new LiveDataCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }
        Type observed = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(observed) != ApiResponse.class || !(observed instanceof ParameterizedType)) {
            throw new IllegalArgumentException("LiveData must hold an ApiResponse<T>");
        }
        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) observed);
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
                            public void onResponse(Call<Object> c, Response<Object> response) {
                                postValue(response.isSuccessful() ? ApiResponse.success(response.body())
                                        : ApiResponse.error(new IOException(response.code() + " " + response.message())));
                            }

                            @Override
                            public void onFailure(Call<Object> c, Throwable t) {
                                postValue(ApiResponse.<Object>error(t));
                            }
                        });
                    }
                };
            }
        };
    }
}
