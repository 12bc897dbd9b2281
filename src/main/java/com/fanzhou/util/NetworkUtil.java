package com.fanzhou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elnoren.network.okhttp.OkHttpClientBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtil {
    private static OkHttpClient imageClient;

    /**
     * Shows the placeholder, then the picture at url once it has loaded. A view rebound to
     * another url meanwhile keeps the newer one.
     */
    public static void loadImage(Context context, final String url, final ImageView view, int placeholderRes) {
        view.setImageResource(placeholderRes);
        view.setTag(url);
        if (StringUtil.isBlank(url) || !url.startsWith("http")) {
            return;
        }
        synchronized (NetworkUtil.class) {
            if (imageClient == null) {
                imageClient = new OkHttpClientBuilder().build();
            }
        }
        final Handler main = new Handler(Looper.getMainLooper());
        imageClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap = response.isSuccessful()
                        ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                if (bitmap == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
