/*
 * Polls a live server for the status of streams on behalf of subscribers and delivers each result
 * on the main thread. subscribe stores the callback with its stream name and vdoid and fetches
 * once straight away; when it makes the map non-empty it also schedules the poll runnable, which
 * refetches every subscription each POLL_MS and reposts itself while any remain. unsubscribe
 * removes the callback and cancels the poll when the map becomes empty. The map is guarded by its
 * own lock, and a result reaches a callback only if that callback is still subscribed when the
 * main-thread post runs.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.network.okhttp.OkHttpClientBuilder;
import com.fanzhou.common.GsonProvider;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 直播状态：按流订阅，从直播服务器取状态（订阅时一次，之后每 {@link #POLL_MS} 毫秒一次），
 * 在主线程交给订阅者。
 */
public class LiveStatusManager {
    public static final String STATUS_URL = "https://live.elnoren.com/live/status";
    static final long POLL_MS = 30000;
    private static LiveStatusManager instance;
    /**
     * Keyed by callback, so subscribing the same callback again replaces its stream and vdoid; the
     * value is always {streamName, vdoid}, and LinkedHashMap keeps polling in subscription order.
     */
    private final Map<LiveStatusCallback, String[]> subscriptions = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClientBuilder().build();

    public interface LiveStatusCallback {
        void onChanged(LiveStatus liveStatus);
    }

    public static synchronized LiveStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new LiveStatusManager();
        }
        return instance;
    }

    public void subscribe(String streamName, String vdoid, LiveStatusCallback callback) {
        boolean first;
        synchronized (subscriptions) {
            subscriptions.put(callback, new String[]{streamName, vdoid});
            // A size of 1 right after the put means this callback made the map non-empty, which is
            // when polling is scheduled.
            first = subscriptions.size() == 1;
        }
        // The fetch runs outside the lock and is asynchronous, so subscribe returns without
        // waiting for the first status.
        fetch(callback, streamName, vdoid);
        if (first) {
            mainHandler.postDelayed(poll, POLL_MS);
        }
    }

    public void unsubscribe(LiveStatusCallback callback) {
        synchronized (subscriptions) {
            subscriptions.remove(callback);
            if (subscriptions.isEmpty()) {
                mainHandler.removeCallbacks(poll);
            }
        }
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            Map<LiveStatusCallback, String[]> copy;
            synchronized (subscriptions) {
                // Copied under the lock so the fetches run without holding it, and an unsubscribe
                // during the loop cannot disturb the iteration.
                copy = new LinkedHashMap<>(subscriptions);
            }
            for (Map.Entry<LiveStatusCallback, String[]> entry : copy.entrySet()) {
                fetch(entry.getKey(), entry.getValue()[0], entry.getValue()[1]);
            }
            // An empty copy lets the loop end here; a later subscribe that makes the map non-empty
            // starts it again.
            if (!copy.isEmpty()) {
                mainHandler.postDelayed(this, POLL_MS);
            }
        }
    };

    private void fetch(final LiveStatusCallback callback, String streamName, String vdoid) {
        // Example: streamName s1 and vdoid 9 give STATUS_URL?streamName=s1&vdoid=9, with HttpUrl
        // encoding the values.
        HttpUrl url = HttpUrl.parse(STATUS_URL).newBuilder()
                .addQueryParameter("streamName", streamName)
                .addQueryParameter("vdoid", vdoid)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            // Network failures are dropped without notifying anyone; the next poll asks again.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final LiveStatus status;
                try {
                    // Non-2xx responses and unparsable bodies return without notifying, and the
                    // finally block closes the response on every path, these early returns
                    // included.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    status = GsonProvider.getGson().fromJson(response.body().string(), LiveStatus.class);
                } catch (JsonParseException e) {
                    return;
                } finally {
                    response.close();
                }
                // Delivery moves to the main thread, and the subscription check is made there so a
                // callback removed between request and delivery is not called.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean subscribed;
                        synchronized (subscriptions) {
                            subscribed = subscriptions.containsKey(callback);
                        }
                        if (subscribed) {
                            callback.onChanged(status);
                        }
                    }
                });
            }
        });
    }
}
