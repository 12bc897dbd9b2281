/*
 * Fetches the list of flower kinds users can give and the flowers a given user has received. The
 * kinds are fetched on a plain thread into a field of the shared instance. The listener hears the
 * start at once on the calling thread and hears the outcome later on the main thread. A user's
 * flowers come through a support-library loader, whose callback parses the JSON answer and reports
 * either the list or an error message.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.NoteUrls;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.UserAgentHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * The flowers users give each other: the kinds of flower (loaded once) and the flowers of users.
 */
public class FlowerManager {
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;
    private static final int USER_FLOWERS_LOADER_ID = 0xff25;

    public interface FlowerListener {
        void onStateChanged(int state);

        void onDismissed();
    }

    public interface FlowerCallback {
        void onFlowersLoaded(List<UserFlower> flowers);

        void onError(String error);
    }

    private static FlowerManager instance;
    private List<String> kinds;

    public static synchronized FlowerManager getInstance() {
        if (instance == null) {
            instance = new FlowerManager();
        }
        return instance;
    }

    /**
     * True once a load has parsed the kinds; a failed load leaves the earlier value in place.
     */
    public boolean isLoaded(Context context) {
        return kinds != null;
    }

    /** Loads the kinds of flower; the listener hears of the loading and of its end. */
    public void load(Context context, final FlowerListener listener) {
        listener.onStateChanged(STATE_LOADING);
        // Built on the calling thread but bound to the main looper, so the final state reaches the
        // listener on the main thread while the work runs on another thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int state;
                try {
                    JSONObject answer = new JSONObject(UserAgentHolder.getString(NoteUrls.getFlowerKindsUrl()));
                    // The kinds are the strings of the answer's msg array; any failure, whether
                    // network or JSON, ends as STATE_FAILED.
                    kinds = new Gson().fromJson(answer.getJSONArray("msg").toString(),
                            new TypeToken<List<String>>() { }.getType());
                    state = STATE_LOADED;
                } catch (Exception e) {
                    state = STATE_FAILED;
                }
                // Copied to a final local because the posted Runnable cannot capture state, which
                // is assigned in two branches.
                final int end = state;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(end);
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the flowers that {@code toUid} has been given, as {@code uid} sees them.
     *
     * @param courseId the course the flowers were given in, or "" for all
     */
    public void loadUserFlowers(Context context, final LoaderManager loaderManager, String uid, String toUid,
                                String courseId, final FlowerCallback callback) {
        Bundle args = new Bundle();
        args.putString("apiUrl", NoteUrls.getUserFlowersUrl(uid, toUid, courseId));
        final Context appContext = context.getApplicationContext();
        // restartLoader under a fixed id drops any load still running from an earlier call, so
        // only the latest request reports.
        loaderManager.restartLoader(USER_FLOWERS_LOADER_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                return new DataLoader(appContext, args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // The loader is destroyed as soon as its result arrives, before parsing, so a
                // later call always starts a fresh one.
                loaderManager.destroyLoader(USER_FLOWERS_LOADER_ID);
                try {
                    JSONObject answer = new JSONObject(result.getRawData());
                    // Example: {"result":0,"errorMsg":"x"} reports onError("x"), while with result
                    // 1 the msg array is parsed into UserFlower objects.
                    if (answer.optInt("result") != 1) {
                        callback.onError(answer.optString("errorMsg"));
                        return;
                    }
                    List<UserFlower> flowers = new Gson().fromJson(answer.getJSONArray("msg").toString(),
                            new TypeToken<List<UserFlower>>() { }.getType());
                    callback.onFlowersLoaded(flowers);
                } catch (Exception e) {
                    // Unparsable data, including a missing msg array, reports the loader's own
                    // message instead.
                    callback.onError(result.getMessage());
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }
}
