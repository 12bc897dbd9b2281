package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.chat.api.LiveApi;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.network.RetrofitFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the live server for the status of each stream someone listens to, at once and then every
 * POLL_MILLIS while anyone does, and hands each answer to that stream's listeners on the main
 * thread.
 */
public class LiveStatusManager {
    private static final long POLL_MILLIS = 10000;
    private static LiveStatusManager instance;

    public interface LiveStatusListener {
        void updateStatus(LiveStatus status);
    }

    private static class Registration {
        final String streamName;
        final String vdoid;
        final LiveStatusListener listener;

        Registration(String streamName, String vdoid, LiveStatusListener listener) {
            this.streamName = streamName;
            this.vdoid = vdoid;
            this.listener = listener;
        }
    }

    private final List<Registration> registrations = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LiveApi api;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            for (Registration r : new ArrayList<>(registrations)) {
                fetch(r);
            }
            if (!registrations.isEmpty()) {
                handler.postDelayed(this, POLL_MILLIS);
            }
        }
    };

    private LiveStatusManager() {
        api = RetrofitFactory.createBuilder().baseUrl(NoteUrls.LIVE_HOST).create(LiveApi.class);
    }

    public static synchronized LiveStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new LiveStatusManager();
        }
        return instance;
    }

    public void register(String streamName, String vdoid, LiveStatusListener listener) {
        if (streamName == null) {
            return;
        }
        for (Registration r : registrations) {
            if (r.listener == listener && streamName.equals(r.streamName)) {
                return;
            }
        }
        Registration registration = new Registration(streamName, vdoid, listener);
        registrations.add(registration);
        fetch(registration);
        if (registrations.size() == 1) {
            handler.postDelayed(poll, POLL_MILLIS);
        }
    }

    public void unregister(LiveStatusListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            if (it.next().listener == listener) {
                it.remove();
            }
        }
        if (registrations.isEmpty()) {
            handler.removeCallbacks(poll);
        }
    }

    private void fetch(final Registration registration) {
        api.getLiveStatus(registration.streamName, registration.vdoid).enqueue(new Callback<LiveStatus>() {
            @Override
            public void onResponse(Call<LiveStatus> call, Response<LiveStatus> response) {
                if (response.body() != null && registrations.contains(registration)) {
                    registration.listener.updateStatus(response.body());
                }
            }

            @Override
            public void onFailure(Call<LiveStatus> call, Throwable t) {
            }
        });
    }
}
