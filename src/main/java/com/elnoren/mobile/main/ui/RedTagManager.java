/*
 * loadRedTag cancels any earlier request, then sends one built from the puid and this app's
 * version name. The JSON answer is parsed on OkHttp's callback thread and handed to the main
 * thread. There it reaches the listener only if its call is still the current one and has not been
 * cancelled, so a later load or a cancel drops a stale answer. Network failures and malformed
 * answers leave the dot unchanged without telling the listener.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.network.HttpClientFactory;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server whether the version row of the Me page shows a red dot (a newer version than
 * this one is out) and tells the listener on the main thread.
 */
public class RedTagManager {

    public interface RedTagListener {
        void onRedTagCleared();

        /**
         * @param value what the dot stands for, e.g. the newer version
         */
        void onRedTagChanged(boolean isShow, String value);
    }

    private final Context context;
    /**
     * Posts to the main looper so the listener can touch views.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private RedTagListener listener;
    /**
     * Identifies the latest request; notifyChanged compares it by identity to decide whether an
     * answer is still wanted.
     */
    private Call call;

    public RedTagManager(Context context) {
        // Keeps the application context, so the manager does not hold the activity that created
        // it.
        this.context = context.getApplicationContext();
    }

    public void setListener(RedTagListener listener) {
        this.listener = listener;
    }

    public void loadRedTag(String puid) {
        cancel(true);
        call = HttpClientFactory.createDefaultClient().build()
                .newCall(new Request.Builder().url(NoteUrls.getRedTagUrl(puid, versionName())).build());
        // Captured per request so its callback reports which call the answer belongs to, even
        // after call has been replaced.
        final Call current = call;
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    JSONObject data = object.optJSONObject("data");
                    // Needs result 1 and a data object; a missing "show" reads as false and a
                    // missing "value" as "".
                    if (object.optInt("result") == 1 && data != null) {
                        notifyChanged(current, data.optBoolean("show"), data.optString("value"));
                    }
                } catch (Exception e) {
                    // A malformed answer leaves the dot as it is.
                } finally {
                    // Closes the response whether parsing succeeds or throws.
                    response.close();
                }
            }
        });
    }

    private void notifyChanged(final Call from, final boolean show, final String value) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Example: load A, then load B before A answers; call is now B, so A's answer
                // fails from == call and is ignored.
                if (from == call && !from.isCanceled() && listener != null) {
                    listener.onRedTagChanged(show, value);
                }
            }
        });
    }

    /**
     * Stops the request in flight; its answer is dropped.
     *
     * @param interrupt whether a request already sent is broken off too
     */
    public void cancel(boolean interrupt) {
        // With interrupt false the request keeps running, but since call becomes null its answer
        // fails the check in notifyChanged and is dropped.
        if (call != null && interrupt) {
            call.cancel();
        }
        call = null;
    }

    private String versionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
