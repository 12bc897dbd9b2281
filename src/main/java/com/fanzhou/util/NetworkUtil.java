package com.fanzhou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elnoren.network.HttpClientFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network helpers.
 */
public class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * Shows {@code placeholder} in {@code view}, then the image at {@code url} once it has been
     * fetched. The view's tag holds the address it waits for, so that an answer for an address the
     * view no longer shows is dropped.
     */
    public static void loadImage(Context context, final String url, final ImageView view, int placeholder) {
        view.setImageResource(placeholder);
        view.setTag(url);
        final Handler main = new Handler(Looper.getMainLooper());
        HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final Bitmap bitmap = response.isSuccessful()
                                ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                        response.close();
                        if (bitmap != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (url.equals(view.getTag())) {
                                        view.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }
                });
    }
}
