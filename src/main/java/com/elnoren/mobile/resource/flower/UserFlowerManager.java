/*
 * Fetches flower data for a batch of uids in one request and keeps it in a map by uid, for the
 * screen to read later. Each loadFlowers call gets its own loader. On finish, that loader parses
 * the answer's data array, merges it into the map and tells the listener.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.fanzhou.common.GsonProvider;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the flower counts of a list of users and keeps them by uid.
 */
public class UserFlowerManager {
    private static final int LOADER_ID = 0xfb02;
    private static final String FLOWER_URL = "https://fanya.example/gas/flowers?uids=";

    public interface OnFlowerLoadedListener {
        void onFlowerLoaded();
    }

    private final Activity activity;
    private final LoaderManager loaderManager;
    private final Map<String, UserFlower> flowers = new HashMap<>();
    private OnFlowerLoadedListener listener;
    /** Each load has its own loader, so that one (the teachers') is not cancelled by the next (the students'). */
    private int loads;

    public UserFlowerManager(Activity activity, LoaderManager loaderManager) {
        this.activity = activity;
        this.loaderManager = loaderManager;
    }

    public void setOnFlowerLoadedListener(OnFlowerLoadedListener listener) {
        this.listener = listener;
    }

    public UserFlower getUserFlower(String uid) {
        return flowers.get(uid);
    }

    public void loadFlowers(List<String> uids) {
        if (uids.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (String uid : uids) {
            // Joins without a leading comma: ["a","b"] gives "a,b".
            ids.append(ids.length() == 0 ? "" : ",").append(uid);
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", FLOWER_URL + ids);
        // Example: the first call uses 0xfb02 and the second 0xfb03. initLoader with an unused id
        // always starts a new load, whereas reusing an id would hand back the earlier loader.
        final int loaderId = LOADER_ID + loads++;
        loaderManager.initLoader(loaderId, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle bundle) {
                return new DataLoader(activity, bundle);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroyed on finish so loaders do not pile up; the counter keeps rising, so an
                // id is never reused.
                loaderManager.destroyLoader(loaderId);
                onLoaded(result);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    private void onLoaded(Result result) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            // Any result other than 1 is dropped silently, and the listener is not called.
            if (json.optInt("result") != 1) {
                return;
            }
            List<UserFlower> list = GsonProvider.getGson().fromJson(json.optString("data"),
                    DataParser.type(List.class, UserFlower.class));
            for (UserFlower flower : list) {
                // A uid already in the map is replaced by the newer record, so the results of
                // several loads merge.
                flowers.put(flower.getUid(), flower);
            }
            if (listener != null) {
                listener.onFlowerLoaded();
            }
        } catch (Exception e) {
            // Parse errors are only logged, and the map keeps what earlier loads stored.
            e.printStackTrace();
        }
    }
}
