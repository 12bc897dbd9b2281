/*
 * Fetches URLs over a single shared OkHttp client. get throws on failure, while load turns the
 * outcome into a Result.
 */
package com.fanzhou.loader;

import com.elnoren.network.HttpClientFactory;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a URL's text with the app's OkHttp client (so the server setting applies).
 */
public class HttpLoader {
    /**
     * Created lazily on first use and then reused by every call.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = HttpClientFactory.createDefaultClient().build();
        }
        return client;
    }

    /**
     * @return the body of a 2xx answer
     * @throws IOException when the request fails or the answer is not 2xx
     */
    public static String get(String url) throws IOException {
        // try-with-resources closes the response and its connection, even when an exception is
        // thrown.
        try (Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The body can be read only once; it is read here while the response is still open.
            return response.body().string();
        }
    }

    /**
     * Loads {@code url} into a result: status 1 with the raw text, or status 0 with the error.
     */
    public static Result load(String url) {
        // On success the message stays null, and on failure the raw data stays null.
        Result result = new Result();
        try {
            result.setRawData(get(url));
            result.setStatus(1);
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
