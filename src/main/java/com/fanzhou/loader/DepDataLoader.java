/*
 * Async loader that fetches a URL through GetDataTask.load and caches the outcome. Later starts
 * redeliver that cached outcome instead of fetching again.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.task.GetDataTask;
import com.fanzhou.to.TData;

/**
 * Loads the URL of the args' "url" as a {@code TData<T>}.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {
    private final String url;
    private final Class<T> clazz;
    /**
     * Written on the background thread and read in onStartLoading.
     */
    private TData<T> data;

    public DepDataLoader(Context context, Bundle args, Class<T> clazz, boolean unused) {
        super(context);
        this.url = args.getString("url");
        this.clazz = clazz;
    }

    @Override
    protected void onStartLoading() {
        // Once loaded, restarts such as a configuration change deliver the same object without a
        // new request.
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    public TData<T> loadInBackground() {
        data = GetDataTask.load(url, clazz);
        return data;
    }
}
