package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ChapterSelectListener;
import com.elnoren.mobile.resource.ChapterSelectListenerHolder;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.UserAgentHolder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCategories;
import com.elnoren.network.okhttp.OkHttpClientBuilder;
import java.io.IOException;
import java.util.Collections;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Picks resources; in chapter mode ({@link OPEN_MODE#SPECIAL_CHAPTER}) the chapters of the subject
 * list, those of "unableSelectedIds" not selectable, and hands the chosen ones to the
 * {@link ChapterSelectListenerHolder}'s listener.
 */
public class ResourceSelectorFragment extends Fragment {
    public static final String CHAPTER_LIST_URL = "https://special.elnoren.com/chapter/list";

    public enum OPEN_MODE {
        NORMAL, SPECIAL_CHAPTER
    }

    private final List<ChildrenBean> chapters = new ArrayList<>();
    private ArrayList<String> unableIds;
    private ListView listView;
    private String ztid;
    private String appInfo;

    /**
     * @param single    one choice instead of several
     * @param selected  ids chosen already
     * @param maxCount  the most that may be chosen, 0 for any number
     */
    public static Intent createIntent(Activity activity, int mode, boolean single, List<String> unableSelectedIds,
                                      ArrayList<String> selected, int maxCount, boolean fromCourse) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putBoolean("single", single);
        args.putStringArrayList("unableSelectedIds", unableSelectedIds == null ? null : new ArrayList<>(unableSelectedIds));
        args.putStringArrayList("selected", selected);
        args.putInt("maxCount", maxCount);
        args.putBoolean("fromCourse", fromCourse);
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra(ContainerFragmentActivity.EXTRA_CLASS, ResourceSelectorFragment.class.getName());
        intent.putExtra(ContainerFragmentActivity.EXTRA_DATA, args);
        return intent;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_selector, container, false);
        unableIds = getArguments().getStringArrayList("unableSelectedIds");
        listView = view.findViewById(R.id.lv_resources);
        listView.setChoiceMode(getArguments().getBoolean("single") ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        loadChapters();
        return view;
    }

    private void loadChapters() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = UserAgentHolder.httpGet(CHAPTER_LIST_URL);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null && isAdded()) {
                            showChapters(body);
                        }
                    }
                });
            }
        }).start();
    }

    private void showChapters(String body) {
        JsonObject answer = GsonProvider.getGson().fromJson(body, JsonObject.class);
        ztid = answer.get("ztid").getAsString();
        appInfo = answer.get("appInfo").toString();
        List<ChildrenBean> list = GsonProvider.getGson().fromJson(answer.get("chapters"),
                new TypeToken<List<ChildrenBean>>() {
                }.getType());
        chapters.clear();
        chapters.addAll(list);
        List<String> names = new ArrayList<>();
        for (ChildrenBean chapter : chapters) {
            names.add(chapter.getName());
        }
        ArrayList<String> selected = getArguments().getStringArrayList("selected");
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, names) {
            @Override
            public boolean isEnabled(int position) {
                return !isUnable(chapters.get(position));
            }
        });
        for (int i = 0; selected != null && i < chapters.size(); i++) {
            listView.setItemChecked(i, selected.contains(String.valueOf(chapters.get(i).getId())));
        }
    }

    private boolean isUnable(ChildrenBean chapter) {
        return unableIds != null && unableIds.contains(String.valueOf(chapter.getId()));
    }

    private void onConfirm() {
        List<ChildrenBean> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < chapters.size(); i++) {
            if (checked.get(i) && !isUnable(chapters.get(i))) {
                chosen.add(chapters.get(i));
            }
        }
        int maxCount = getArguments().getInt("maxCount");
        if (maxCount > 0 && chosen.size() > maxCount) {
            chosen = chosen.subList(0, maxCount);
        }
        ChapterSelectListener listener = ChapterSelectListenerHolder.getInstance().getListener();
        if (listener != null) {
            listener.onChapterSelected(chosen, ztid, appInfo);
        }
        getActivity().finish();
    }
    public static final String RESOURCES_URL = "https://app.elnoren.com/apis/resource/mine";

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
