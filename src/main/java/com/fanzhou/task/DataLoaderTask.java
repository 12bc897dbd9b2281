/*
 * AsyncTask that GETs a URL and parses the answer into a TData. load and parse are static and
 * synchronous, so PostRequestTask reuses them on its own thread. Any failure in the request or the
 * parsing gives the callback null.
 */
package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.network.HttpClientFactory;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.to.TData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs a url and parses the answer into a TData whose data is a T (for String, the data's JSON
 * text). The callback always gets onPostExecute: the TData, or null when the request failed.
 */
public class DataLoaderTask<T> extends AsyncTask<String, Object, TData<T>> {
    private final Context context;
    private final String url;
    private final Class<T> dataClass;
    private final TaskCallback callback;

    public DataLoaderTask(Context context, String url, Class<T> dataClass, TaskCallback callback) {
        this.context = context;
        this.url = url;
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
    protected TData<T> doInBackground(String... urls) {
        // A URL passed to execute wins over the one given to the constructor.
        String target = urls != null && urls.length > 0 ? urls[0] : url;
        try {
            return load(new Request.Builder().url(target).build(), dataClass);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is only logged; callers see just the null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }

    /**
     * Runs the request with the app's client, on the calling thread, and parses the envelope.
     */
    public static <T> TData<T> load(Request request, Class<T> dataClass) throws Exception {
        // Each call builds a new client from the default factory.
        OkHttpClient client = HttpClientFactory.createDefaultClient().build();
        Response response = client.newCall(request).execute();
        try {
            return parse(response.body().string(), dataClass);
        } finally {
            // Closing in finally releases the connection even when parsing throws.
            response.close();
        }
    }

    static <T> TData<T> parse(String body, Class<T> dataClass) {
        // A body that is not a JSON object throws here, which doInBackground turns into null.
        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
        TData<T> tData = new TData<>();
        // A missing "result" counts as 0, that is, failure.
        tData.setResult(json.has("result") ? json.get("result").getAsInt() : 0);
        if (json.has("errorMsg") && !json.get("errorMsg").isJsonNull()) {
            tData.setErrorMsg(json.get("errorMsg").getAsString());
        }
        JsonElement data = json.get("data");
        if (data != null && !data.isJsonNull() && dataClass != null) {
            if (dataClass == String.class) {
                // Data "abc" gives abc, while data {"a":1} gives the text {"a":1}.
                String text = data.isJsonPrimitive() ? data.getAsString() : data.toString();
                tData.setData(dataClass.cast(text));
            } else {
                tData.setData(GsonProvider.getGson().fromJson(data, dataClass));
            }
        }
        return tData;
    }
}
