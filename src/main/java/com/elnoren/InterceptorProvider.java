/*
 * Supplies an OkHttp interceptor that rewrites each outgoing request's User-Agent before passing
 * the request down the chain.
 */
package com.elnoren;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The app's request interceptor: every request names the app in its user agent.
 */
public class InterceptorProvider {
    public Interceptor create() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String agent = System.getProperty("http.agent");
                // header replaces any User-Agent already set; a system agent "A" gives "A
                // elnoren-mobile", and no system agent gives just "elnoren-mobile".
                return chain.proceed(chain.request().newBuilder()
                        .header("User-Agent", (agent == null ? "" : agent + " ") + "elnoren-mobile")
                        .build());
            }
        };
    }
}
