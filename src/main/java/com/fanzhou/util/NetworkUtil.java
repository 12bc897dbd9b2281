package com.fanzhou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elnoren.network.HttpClientFactory;

import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtil {
    /**
     * True when there is no usable network.
     */
    public static boolean isInvalid(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /**
     * Loads the image at {@code url} into {@code view} off the main thread; the view keeps what it
     * shows when the image cannot be had or the view was bound to another URL meanwhile.
     */
    public static void loadImage(Context context, final String url, final ImageView view) {
        view.setTag(url);
        if (StringUtil.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = HttpClientFactory.createDefaultClient().build()
                        .newCall(new Request.Builder().url(url).build()).execute()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
