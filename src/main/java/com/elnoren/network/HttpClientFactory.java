/*
 * Builds two preset OkHttpClientBuilder configurations. Both use NetworkInit's client config and
 * its call adapter and converter factories, with a 15 s connect timeout and 30 s read and write
 * timeouts. createInterceptedClient adds one interceptor from a new InterceptorProvider. Callers
 * get the builder unbuilt and can change it before they build.
 */
package com.elnoren.network;

import com.elnoren.InterceptorProvider;
import com.elnoren.network.okhttp.OkHttpClientBuilder;

import okhttp3.Interceptor;

public class HttpClientFactory {
    public static OkHttpClientBuilder createDefaultClient() {
        OkHttpClientBuilder builder = new OkHttpClientBuilder();
        builder.setClientConfig(NetworkInit.clientConfig());
        // Timeouts are in milliseconds: 15 * 1000l is 15000, and the l suffix keeps the product a
        // long.
        builder.setConnectTimeout(15 * 1000l);
        builder.setReadTimeout(30 * 1000l);
        builder.setWriteTimeout(30 * 1000l);
        builder.setCallAdapterFactory(NetworkInit.callAdapterFactory());
        builder.setConverterFactory(NetworkInit.converterFactory());
        return builder;
    }

    public static OkHttpClientBuilder createInterceptedClient() {
        OkHttpClientBuilder builder = new OkHttpClientBuilder();
        builder.setClientConfig(NetworkInit.clientConfig());
        builder.setConnectTimeout(15 * 1000l);
        builder.setReadTimeout(30 * 1000l);
        builder.setWriteTimeout(30 * 1000l);
        builder.setCallAdapterFactory(NetworkInit.callAdapterFactory());
        builder.setConverterFactory(NetworkInit.converterFactory());
        // Sets the interceptor list to this single interceptor.
        builder.setInterceptors(new Interceptor[]{new InterceptorProvider().create()});
        return builder;
    }
}
