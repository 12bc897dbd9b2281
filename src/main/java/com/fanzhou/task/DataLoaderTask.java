package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TData;

/**
 * Loads a URL off the main thread and gives its answer as a {@code TData<T>} to the callback.
 */
public class DataLoaderTask<T> extends AsyncTask<String, Void, TData<T>> {
    private final String url;
    private final Class<T> clazz;
    private final TaskCallback callback;

    public DataLoaderTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        this.url = url;
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TData<T> doInBackground(String... params) {
        return GetDataTask.load(params.length > 0 ? params[0] : url, clazz);
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
