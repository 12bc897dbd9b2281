/*
 * Base for screens that pick one item from a list. On create, an AsyncTask on the shared
 * ThreadPools executor calls loadItems. On the main thread it then appends the items and their
 * labels in the same order, so a tapped row's position indexes items directly. A failed load shows
 * a toast and leaves the list empty. getList is the usual loadItems helper for a JSON list fetched
 * with GET.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.network.okhttp.OkHttpClientBuilder;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.ToastUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 从一列里选一项的页面：后台取列表（loadItems），点一项交给 onPicked。各附件选择页由它做成。
 */
public abstract class ListPickerActivity<T> extends Activity {
    /**
     * Kept parallel to the adapter's rows; index i in both is the same item.
     */
    protected final List<T> items = new ArrayList<>();
    protected ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPicked(items.get(position));
            }
        });
        setContentView(listView);
        new AsyncTask<Void, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    return loadItems();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<T> result) {
                if (result == null) {
                    ToastUtil.showToast(ListPickerActivity.this, "加载失败");
                    return;
                }
                // Items are added first, so a tap never finds a row without its item.
                items.addAll(result);
                for (T item : result) {
                    adapter.add(label(item));
                }
            }
        }.executeOnExecutor(ThreadPools.getExecutor());
    }

    /**
     * 在后台线程取列表。
     */
    protected abstract List<T> loadItems() throws Exception;

    protected abstract String label(T item);

    protected abstract void onPicked(T item);

    /**
     * 以 GET 取服务器的 json 列表（回答 {"list":[...]}），按 type 解析。
     */
    protected static <E> List<E> getList(String url, Type type) throws IOException {
        // Builds a new OkHttp client for each call and runs it synchronously on the calling
        // thread.
        Response response = new OkHttpClientBuilder().build().newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                // A non-2xx answer fails with its status, for example "HTTP 404".
                throw new IOException("HTTP " + response.code());
            }
            JsonObject json = GsonProvider.getGson().fromJson(response.body().string(), JsonObject.class);
            // The "list" field is converted to the caller's type, such as a TypeToken for List<E>.
            return GsonProvider.getGson().fromJson(json.get("list"), type);
        } finally {
            // Closing in finally releases the connection even when a status or parsing error is
            // thrown.
            response.close();
        }
    }

    protected void finishWith(Intent data) {
        // Ends the picker with RESULT_OK and the given data for the caller's onActivityResult.
        setResult(RESULT_OK, data);
        finish();
    }
}
