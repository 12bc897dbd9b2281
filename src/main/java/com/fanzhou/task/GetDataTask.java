/*
 * AsyncTask that loads a URL through HttpLoader and parses the body as a TData of the given class.
 * The static load method is also used directly by DepDataLoader.
 */
package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.loader.HttpLoader;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Loads a URL off the main thread and gives its answer as a {@code TData<T>} to the listener.
 */
public class GetDataTask<T> extends AsyncTask<Void, Void, TData<T>> {
    private final String url;
    private final Class<T> clazz;
    private final AsyncTaskListener listener;

    public GetDataTask(Context context, String url, Class<T> clazz, AsyncTaskListener listener) {
        this.url = url;
        this.clazz = clazz;
        this.listener = listener;
    }

    /**
     * Starts the task with no parameters; the URL comes from the constructor.
     */
    public void execute() {
        super.execute();
    }

    /**
     * Loads {@code url}; a failed request gives result 0 with the error as its message.
     */
    public static <T> TData<T> load(String url, Class<T> clazz) {
        try {
            // The generic type is built at runtime; an empty body makes Gson return null, which
            // load returns as is.
            return new Gson().fromJson(HttpLoader.get(url),
                    TypeToken.getParameterized(TData.class, clazz).getType());
        } catch (Exception e) {
            // result stays 0, so the listener sees a failure.
            TData<T> data = new TData<>();
            data.setErrorMsg(e.getMessage());
            return data;
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TData<T> doInBackground(Void... params) {
        return load(url, clazz);
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
