package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.network.HttpClientFactory;
import com.fanzhou.loader.Result;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the address in the argument "apiUrl" (GET) into a {@link Result}.
 */
public class DataLoader extends AsyncTaskLoader<Result> {
    private final Bundle args;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        try {
            result.setRawData(get(args.getString("apiUrl")));
        } catch (IOException e) {
            result.setMessage("网络异常，请稍后再试");
        }
        return result;
    }

    /** A blocking GET through the app's HTTP client; an answer other than 2xx throws. */
    public static String get(String url) throws IOException {
        try (Response response = HttpClientFactory.createDefaultClient().build()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
