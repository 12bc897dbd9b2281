/*
 * AsyncTask that fetches the first URL passed to execute and parses the body as a TMsg<String>.
 */
package com.fanzhou.task;

import android.os.AsyncTask;

import com.fanzhou.loader.HttpLoader;
import com.fanzhou.to.TMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Loads the URL given to execute off the main thread and gives its answer as a {@code TMsg} to
 * the listener.
 */
public class GetMsgTask extends AsyncTask<String, Void, TMsg<String>> {
    private AsyncTaskListener listener;

    public void setListener(AsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TMsg<String> doInBackground(String... urls) {
        try {
            // Calling execute with no URL throws inside the try, so it ends up as an errorMsg.
            return new Gson().fromJson(HttpLoader.get(urls[0]), new TypeToken<TMsg<String>>() {
            }.getType());
        } catch (Exception e) {
            // result stays 0 on failure.
            TMsg<String> msg = new TMsg<>();
            msg.setErrorMsg(e.getMessage());
            return msg;
        }
    }

    @Override
    protected void onPostExecute(TMsg<String> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
