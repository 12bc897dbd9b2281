/*
 * Gives ready-made RetrofitBuilder presets that take their client config and their call adapter
 * and converter factories from NetworkInit. createInterceptedBuilder starts from createBuilder and
 * appends one interceptor from a new InterceptorProvider. Timeouts keep the builder's defaults.
 */
package com.elnoren.network;

import com.elnoren.InterceptorProvider;
import com.elnoren.network.callback.RetrofitBuilder;

import okhttp3.Interceptor;

public class RetrofitFactory {
    public static RetrofitBuilder createBuilder() {
        return new RetrofitBuilder()
                .setClientConfig(NetworkInit.clientConfig())
                .setCallAdapterFactory(NetworkInit.callAdapterFactory())
                .setConverterFactory(NetworkInit.converterFactory());
    }

    public static RetrofitBuilder createInterceptedBuilder() {
        return createBuilder().addInterceptors(new Interceptor[]{new InterceptorProvider().create()});
    }
}
