package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCategories;
import com.elnoren.network.okhttp.OkHttpClientBuilder;
import com.fanzhou.common.GsonProvider;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 我的资源：列出资源，选一项交回（Bundle "data" 中的 "selectedResource"）。
 */
public class ResourceSelectorFragment extends ListFragment {
    public static final String RESOURCES_URL = "https://app.elnoren.com/apis/resource/mine";

    public enum OPEN_MODE {
        LOCAL_SELECT, BROWSE
    }

    private final List<Resource> resources = new ArrayList<>();

    public static Intent buildIntent(Activity activity, int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra(ContainerFragmentActivity.EXTRA_CLASS, ResourceSelectorFragment.class.getName());
        intent.putExtra(ContainerFragmentActivity.EXTRA_DATA, args);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        setListAdapter(adapter);
        new AsyncTask<Void, Void, List<Resource>>() {
            @Override
            protected List<Resource> doInBackground(Void... params) {
                try {
                    Response response = new OkHttpClientBuilder().build().newCall(new Request.Builder().url(RESOURCES_URL).build()).execute();
                    try {
                        JsonObject json = GsonProvider.getGson().fromJson(response.body().string(), JsonObject.class);
                        return GsonProvider.getGson().fromJson(json.get("list"), new TypeToken<List<Resource>>() {}.getType());
                    } finally {
                        response.close();
                    }
                } catch (IOException | RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Resource> list) {
                if (list == null || getContext() == null) {
                    return;
                }
                resources.addAll(list);
                for (Resource resource : list) {
                    String name = ResourceCategories.CATEGORY_NAMES.get(resource.getCataid());
                    adapter.add((name == null ? "" : "[" + name + "] ") + resource.getKey());
                }
            }
        }.executeOnExecutor(ThreadPools.getExecutor());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedResource", new ArrayList<>(Collections.singletonList(resources.get(position))));
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("data", bundle));
        getActivity().finish();
    }
}
