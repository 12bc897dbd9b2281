package com.fanzhou.util;

import com.elnoren.network.HttpClientFactory;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GETs with the app's client (and so its user agent, cookies and server setting).
 */
public class UserAgentHolder {
    /**
     * The body of a GET of {@code url}; throws on a network error or a non-2xx status.
     */
    public static String getString(String url) throws Exception {
        try (Response response = HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
