/*
 * Network helpers: connectivity checks that defer to UserAgentHolder, a check that a context can
 * still take a late answer, and two ways to load a picture from a URL into an ImageView. Both
 * loaders tag the view with its URL before starting and compare that tag on the main thread before
 * setting the bitmap, so a recycled view rebound to another URL meanwhile never gets the older
 * picture. The first fetches on a new thread with a fresh default client per call; the second
 * shares one lazily built client and uses OkHttp's own dispatcher.
 */
package com.fanzhou.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.app.SelectionTimes;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.network.okhttp.OkHttpClientBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtil {
    /**
     * True when there is no usable network.
     */
    public static boolean isInvalid(Context context) {
        return !UserAgentHolder.isNetworkConnected(context);
    }

    /**
     * Loads the image at {@code url} into {@code view} off the main thread; the view keeps what it
     * shows when the image cannot be had or the view was bound to another URL meanwhile.
     */
    public static void loadImage(Context context, final String url, final ImageView view) {
        // The tag is set even for an empty URL, so a pending load for the view's earlier URL no
        // longer matches and is dropped.
        view.setTag(url);
        if (StringUtil.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = HttpClientFactory.createDefaultClient().build()
                        .newCall(new Request.Builder().url(url).build()).execute()) {
                    // decodeStream gives null for bytes that are not an image, and the main-thread
                    // check below skips that case; try-with-resources closes the response after
                    // decoding.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // Views may only be touched on the main thread, so the bitmap is handed to its
                    // looper.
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
    /**
     * Shared by every call of the four-argument loadImage; built once on first use under the class
     * lock.
     */
    private static OkHttpClient imageClient;

    /**
     * Shows the placeholder, then the picture at url once it has loaded. A view rebound to
     * another url meanwhile keeps the newer one.
     */
    public static void loadImage(Context context, final String url, final ImageView view, int placeholderRes) {
        view.setImageResource(placeholderRes);
        view.setTag(url);
        // Blank URLs and ones not starting with "http" keep the placeholder; the tag has still
        // changed, so older loads for this view are dropped.
        if (StringUtil.isBlank(url) || !url.startsWith("http")) {
            return;
        }
        // The lock keeps two first calls on different threads from each building a client.
        synchronized (NetworkUtil.class) {
            if (imageClient == null) {
                imageClient = new OkHttpClientBuilder().build();
            }
        }
        final Handler main = new Handler(Looper.getMainLooper());
        imageClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            // A failed request leaves the placeholder in place.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap = response.isSuccessful()
                        ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                // Closed before posting: the bytes are already decoded, and an open response would
                // keep its connection.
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

    /**
     * True when there is no context, or it is an Activity that is finishing or destroyed: a
     * late answer then has nowhere to go.
     */
    public static boolean isUnavailable(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    public static boolean isWifi(Context context) {
        return UserAgentHolder.isWifiConnected(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return UserAgentHolder.isMobileConnected(context);
    }
    public static void showSoftInput(Context context, View view) {
        SelectionTimes.showSoftInput(view);
    }
}
