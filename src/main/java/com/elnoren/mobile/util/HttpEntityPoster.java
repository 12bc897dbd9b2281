/*
 * Wraps an Apache HttpEntity, such as a multipart form, in an OkHttp RequestBody and posts it
 * synchronously, returning the body text. The content type and length come from the entity, and
 * writeTo streams the entity into OkHttp's sink. The call blocks, so callers must be off the main
 * thread.
 */
package com.elnoren.mobile.util;

import com.elnoren.network.okhttp.OkHttpClientBuilder;

import org.apache.http.HttpEntity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * 以 OkHttp 发出一个 httpmime 表单（multipart），回答的正文以字符串返回。
 */
public class HttpEntityPoster {
    public static String post(String url, final HttpEntity entity) throws IOException {
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(entity.getContentType().getValue());
            }

            @Override
            public long contentLength() {
                // A length of -1 from the entity tells OkHttp the size is unknown, and it then
                // sends the body chunked.
                return entity.getContentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                entity.writeTo(sink.outputStream());
            }
        };
        Response response = new OkHttpClientBuilder().build()
                .newCall(new Request.Builder().url(url).post(body).build()).execute();
        try {
            // Any status outside 2xx, e.g. 500, becomes an IOException with the message "HTTP
            // 500".
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            // Closing runs on both paths, so the connection is released even when string() throws.
            response.close();
        }
    }
}
