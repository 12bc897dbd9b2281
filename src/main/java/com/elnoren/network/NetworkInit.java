package com.elnoren.network;

import com.elnoren.json.converter.JsonConverterProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Global network defaults used by {@link HttpClientFactory} and {@link RetrofitFactory}.
 */
public class NetworkInit {
    private static final ClientConfig CLIENT_CONFIG = new ClientConfig();

    public static ClientConfig clientConfig() {
        return CLIENT_CONFIG;
    }

    /**
     * RxJava2 types; a plain Call falls through to Retrofit's built-in adapter.
     */
    public static CallAdapter.Factory callAdapterFactory() {
        return RxJava2CallAdapterFactory.create();
    }

    /**
     * String and primitive bodies as they are, everything else as JSON.
     */
    public static Converter.Factory converterFactory() {
        final Converter.Factory scalars = ScalarsConverterFactory.create();
        final Converter.Factory json = GsonConverterFactory.create(JsonConverterProvider.create());
        return new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                Converter<ResponseBody, ?> converter = scalars.responseBodyConverter(type, annotations, retrofit);
                return converter != null ? converter : json.responseBodyConverter(type, annotations, retrofit);
            }

            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                Converter<?, RequestBody> converter = scalars.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
                return converter != null ? converter : json.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
            }
        };
    }
}
