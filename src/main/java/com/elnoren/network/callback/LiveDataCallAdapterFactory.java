/*
 * Adapts service methods declared as LiveData<ApiResponse<T>>. get() unwraps both layers to find
 * T, which Retrofit's converter decodes. adapt() wraps each Call in a LiveData that sends the
 * request once, when it first gains an active observer. Observers then see a loading value,
 * followed by one success or error value built from the callback.
 */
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
import android.arch.lifecycle.MutableLiveData;
import java.io.IOException;

/**
 * Gives {@code LiveData<ApiResponse<T>>}: the call starts when the first observer is active and
 * reports loading, then the body, or the error (an HTTP error status included).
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
        Type inner = getParameterUpperBound(0, (ParameterizedType) returnType);
        // Both layers must carry a type argument; LiveData<String> or a raw ApiResponse gets null,
        // which leaves the method to another factory.
        if (getRawType(inner) != ApiResponse.class || !(inner instanceof ParameterizedType)) {
            return null;
        }
        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) inner);
        return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
            @Override
            public Type responseType() {
                return bodyType;
            }

            @Override
            public LiveData<ApiResponse<Object>> adapt(final Call<Object> call) {
                return new LiveData<ApiResponse<Object>>() {
                    // Guards the enqueue so the request goes out only once per LiveData, even when
                    // observers come and go; a later observer gets the last value instead of a new
                    // request.
                    private final AtomicBoolean started = new AtomicBoolean(false);

                    @Override
                    protected void onActive() {
                        if (!started.compareAndSet(false, true)) {
                            return;
                        }
                        setValue(ApiResponse.loading());
                        call.enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> c, Response<Object> response) {
                                // postValue works from whichever thread Retrofit calls back on. A
                                // non-2xx status, such as 404, becomes an error carrying an
                                // HttpException built from that response.
                                postValue(response.isSuccessful() ? ApiResponse.success(response.body())
                                        : ApiResponse.error(new HttpException(response)));
                            }

                            @Override
                            public void onFailure(Call<Object> c, Throwable t) {
                                postValue(ApiResponse.error(t));
                            }
                        });
                    }
                };
            }
        };
    }
}
