package com.elnoren.network.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.json.converter.JsonConverterProvider;
import com.elnoren.network.ClientConfig;
import com.elnoren.network.okhttp.CookieStore;
import com.elnoren.network.okhttp.OkHttpClientBuilder;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fluent builder for a Retrofit instance; fields left unset fall back to defaults in
 * buildRetrofit.
 */
public class RetrofitBuilder {
    private boolean debug;
    private long connectTimeout = 15 * 1000l;
    private long readTimeout = 30 * 1000l;
    private long writeTimeout = 30 * 1000l;
    private ClientConfig clientConfig;
    private List<Interceptor> interceptors;
    private CookieStore cookieJar;

    private CallAdapter.Factory callAdapterFactory;
    private Converter.Factory converterFactory;
    private BaseResponseParser<?> adapterSource;

    public Retrofit baseUrl(@NonNull String baseUrl) {
        return buildRetrofit(null, baseUrl);
    }

    /**
     * When a client is given, the timeout, debug, config, interceptor and cookie settings of this
     * builder are all ignored.
     */
    public Retrofit buildRetrofit(@Nullable OkHttpClient client, @NonNull String baseUrl) {
        // 构造OkHttpClient
        if (client == null) {
            OkHttpClientBuilder okHttpClientBuilder = new OkHttpClientBuilder();
            okHttpClientBuilder.setDebug(debug);
            okHttpClientBuilder.setConnectTimeout(connectTimeout);
            okHttpClientBuilder.setReadTimeout(readTimeout);
            okHttpClientBuilder.setWriteTimeout(writeTimeout);
            okHttpClientBuilder.setClientConfig(clientConfig);
            // A null list is passed on as null, not as an empty array.
            okHttpClientBuilder.setInterceptors(interceptors == null ? null : interceptors.toArray(new Interceptor[interceptors.size()]));
            okHttpClientBuilder.setCookieJar(cookieJar);
            client = okHttpClientBuilder.build();
        }

        // 构造Retrofit.Builder
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(baseUrl);

        // A custom call adapter factory replaces both default adapters rather than being added to
        // them.
        if (callAdapterFactory != null) {
            builder.addCallAdapterFactory(callAdapterFactory);
        } else {
            builder.addCallAdapterFactory(DefaultCallAdapterFactory.create());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }
        // LiveData<ApiResponse<T>> service methods are adapted whatever the factory above.
        builder.addCallAdapterFactory(LiveDataCallAdapterFactory.create());

        // Converter choice in order: explicit converter factory, then one built from
        // adapterSource, then the JSON default.
        if (converterFactory != null) {
            builder.addConverterFactory(converterFactory);
        } else {
            if (adapterSource != null) {
                builder.addConverterFactory(AdapterFactories.create(adapterSource));
            } else {
                builder.addConverterFactory(GsonConverterFactory.create(JsonConverterProvider.create()));
            }
        }
        return builder.build();
    }

    public RetrofitBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public RetrofitBuilder setClientConfig(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
        return this;
    }

    /**
     * Replaces any existing interceptors; null entries are skipped, and a null or empty argument
     * leaves the list empty.
     */
    public RetrofitBuilder setInterceptors(Interceptor... interceptors) {
        if (this.interceptors == null) {
            this.interceptors = new java.util.ArrayList<>();
        } else {
            this.interceptors.clear();
        }
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor != null) {
                    this.interceptors.add(interceptor);
                }
            }
        }
        return this;
    }

    /**
     * Appends to the existing interceptors; null entries are skipped.
     */
    public RetrofitBuilder addInterceptors(Interceptor... interceptors) {
        if (this.interceptors == null) {
            this.interceptors = new java.util.ArrayList<>();
        }
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor != null) {
                    this.interceptors.add(interceptor);
                }
            }
        }
        return this;
    }

    public RetrofitBuilder setCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
        this.callAdapterFactory = callAdapterFactory;
        return this;
    }

    public RetrofitBuilder setConverterFactory(Converter.Factory converterFactory) {
        this.converterFactory = converterFactory;
        return this;
    }

    /**
     * The parser replaces any converter factory set before it.
     */
    public RetrofitBuilder setResponseParser(BaseResponseParser<?> adapterSource) {
        this.adapterSource = adapterSource;
        this.converterFactory = null;
        return this;
    }

    public RetrofitBuilder setCookieJar(CookieStore cookieJar) {
        this.cookieJar = cookieJar;
        return this;
    }

    public RetrofitBuilder setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * Takes milliseconds, like setConnectTimeout.
     */
    public RetrofitBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public RetrofitBuilder setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }
}
