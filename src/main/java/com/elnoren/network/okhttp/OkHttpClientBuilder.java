/*
 * Collects settings through setters, then build() turns them into an OkHttpClient with millisecond
 * timeouts, the caller's interceptors, an optional logging interceptor and a cookie jar. When the
 * server property is set, build() adds an interceptor that rewrites each request's scheme, host
 * and port to that server. That interceptor handles cookies itself against the request's own url,
 * while the client's jar is switched off. Setters may be called in any order; each build() reads
 * the fields as they are at that moment.
 */
package com.elnoren.network.okhttp;

import android.text.TextUtils;
import android.util.Log;

import com.elnoren.network.ClientConfig;
import com.elnoren.network.CookieJarImpl;
import com.elnoren.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * The one place the app's OkHttp clients are built. When the system property
 * {@value #SERVER_PROPERTY} holds a server address, every request keeps its path and query and
 * goes to that server, while its cookies stay those of the host it was meant for.
 */
public class OkHttpClientBuilder {
    public static final String SERVER_PROPERTY = "elnoren.server";
    private static final String TAG = "OkHttpClientBuilder";

    private boolean debug;
    /**
     * Timeouts are in milliseconds, so 15 * 1000 gives 15 seconds for connecting and 30 seconds
     * each for reading and writing.
     */
    private long connectTimeout = 15 * 1000l;
    private long readTimeout = 30 * 1000l;
    private long writeTimeout = 30 * 1000l;
    private Interceptor[] interceptors;
    private CookieStore cookieJar;
    // Kept with the client's settings; the OkHttp client itself has no use for them.
    private ClientConfig clientConfig;
    private CallAdapter.Factory callAdapterFactory;
    private Converter.Factory converterFactory;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setClientConfig(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setInterceptors(Interceptor[] interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * A null store means the app's own, {@link CookieJarImpl}.
     */
    public void setCookieJar(CookieStore cookieJar) {
        this.cookieJar = cookieJar;
    }

    public void setCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
        this.callAdapterFactory = callAdapterFactory;
    }

    public void setConverterFactory(Converter.Factory converterFactory) {
        this.converterFactory = converterFactory;
    }

    public OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        // Application interceptors run in the order added: the caller's first, then the logger,
        // then the server rewrite, so the logger sees the url before it is rewritten.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (debug) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    // Logged only once a response comes back; a call that fails with an
                    // IOException leaves no line.
                    Log.d(TAG, chain.request().method() + " " + chain.request().url() + " -> " + response.code());
                    return response;
                }
            });
        }
        CookieJar jar = cookieJar != null ? cookieJar : new CookieJarImpl();
        String server = System.getProperty(SERVER_PROPERTY);
        if (StringUtils.isNotEmpty(server)) {
            // HttpUrl.get throws IllegalArgumentException when the property is not a well-formed
            // http or https address. The client's jar becomes NO_COOKIES so OkHttp does not also
            // store cookies under the rewritten host; the interceptor keeps the real jar.
            builder.addInterceptor(new ServerInterceptor(HttpUrl.get(server), jar));
            jar = CookieJar.NO_COOKIES;
        }
        return builder.cookieJar(jar).build();
    }

    /**
     * Sends a request to {@code server}, keeping its path and query; its cookies are read and
     * stored under the url it was meant for.
     */
    private static class ServerInterceptor implements Interceptor {
        private final HttpUrl server;
        private final CookieJar jar;

        ServerInterceptor(HttpUrl server, CookieJar jar) {
            this.server = server;
            this.jar = jar;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            Request.Builder builder = request.newBuilder()
                    .url(url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build());
            List<String> pairs = new ArrayList<>();
            // Cookies are chosen for the original url, so domain and path rules apply to the host
            // the request was meant for; they are joined as name=value pairs separated by "; ".
            for (Cookie cookie : jar.loadForRequest(url)) {
                pairs.add(cookie.name() + "=" + cookie.value());
            }
            if (!pairs.isEmpty()) {
                builder.header("Cookie", TextUtils.join("; ", pairs));
            }
            Response response = chain.proceed(builder.build());
            // Set-Cookie headers are parsed against the original url too, so accepted cookies land
            // in the jar under that host.
            List<Cookie> cookies = Cookie.parseAll(url, response.headers());
            if (!cookies.isEmpty()) {
                jar.saveFromResponse(url, cookies);
            }
            return response;
        }
    }
}
