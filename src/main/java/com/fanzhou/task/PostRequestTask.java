/*
 * AsyncTask that POSTs form fields to a URL and parses the reply through DataLoaderTask.load on
 * its worker thread. Strings passed to execute are ignored.
 */
package com.fanzhou.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.fanzhou.to.TData;

import org.apache.http.NameValuePair;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POSTs a form to a url and parses the answer into a TData whose data is a T. The callback always
 * gets onPostExecute: the TData, or null when the request failed.
 */
public class PostRequestTask<T> extends AsyncTask<String, Object, TData<T>> {
    private final Activity activity;
    private final String url;
    private final List<NameValuePair> params;
    private final Class<T> dataClass;
    private final TaskCallback callback;

    public PostRequestTask(Activity activity, String url, List<NameValuePair> params, Class<T> dataClass,
                           TaskCallback callback) {
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.dataClass = dataClass;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TData<T> doInBackground(String... strings) {
        // A null params list sends an empty form.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair param : params) {
                // A null value is sent as an empty string, since the form builder needs a value.
                form.add(param.getName(), param.getValue() == null ? "" : param.getValue());
            }
        }
        try {
            return DataLoaderTask.load(new Request.Builder().url(url).post(form.build()).build(), dataClass);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is only logged; the callback receives null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
