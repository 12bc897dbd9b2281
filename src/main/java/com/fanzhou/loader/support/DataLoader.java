/*
 * Async loader that fetches "apiUrl" into a Result. An optional listener parses that Result on the
 * loader thread, before delivery. The delivered Result is cached so that restarts reuse it. The
 * listener must be set before loading starts, or the Result arrives unparsed.
 */
package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;
import com.fanzhou.util.UserAgentHolder;

/**
 * GETs the "apiUrl" of its arguments into a {@link Result}; the listener parses it in the
 * background before the result is delivered.
 */
public class DataLoader extends AsyncTaskLoader<Result> {
    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int loaderId, Result result);
    }

    private final Bundle args;
    private OnCompleteListener listener;
    /**
     * Set in deliverResult and read in onStartLoading.
     */
    private Result result;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        try {
            // If the fetch throws, rawData stays null and status stays 0, with the reason in the
            // message.
            result.setRawData(UserAgentHolder.getString(args.getString("apiUrl")));
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
        if (listener != null) {
            // Runs on the background thread, even for a failed fetch, so the listener must handle
            // a null rawData.
            listener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }

    @Override
    public void deliverResult(Result data) {
        // Cached before delivery so that a later onStartLoading can redeliver it.
        result = data;
        super.deliverResult(data);
    }
}
