/*
 * Shows a list of either the user's own resources or the chapters of a subject. The list is
 * fetched from a fixed address on a background thread and shown once the answer is posted back to
 * the main thread. The open mode in the arguments picks the branch in onCreateView. A single tap
 * hands a resource back to the host activity, while chapters are checked in the list, confirmed
 * with the OK button and passed to the listener held by ChapterSelectListenerHolder. The chapters
 * and resources lists are kept in adapter order, so list positions map back to the objects.
 */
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ChapterSelectListener;
import com.elnoren.mobile.resource.ChapterSelectListenerHolder;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCategories;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.UserAgentHolder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks resources: the user's own ({@link OPEN_MODE#LOCAL_SELECT}, one handed back), or in chapter mode ({@link OPEN_MODE#SPECIAL_CHAPTER}) the chapters of the subject
 * list, those of "unableSelectedIds" not selectable, and hands the chosen ones to the
 * {@link ChapterSelectListenerHolder}'s listener.
 */
public class ResourceSelectorFragment extends Fragment {
    public static final String CHAPTER_LIST_URL = "https://special.elnoren.com/chapter/list";

    public static final String RESOURCES_URL = "https://app.elnoren.com/apis/resource/mine";

    public enum OPEN_MODE {
        LOCAL_SELECT, BROWSE, SPECIAL_CHAPTER
    }

    /**
     * Same order as the chapter adapter's rows; positions index into it in isEnabled, in the
     * preselection loop and in onConfirm.
     */
    private final List<ChildrenBean> chapters = new ArrayList<>();
    private final List<Resource> resources = new ArrayList<>();
    /**
     * Chapter ids, as strings, that are shown but cannot be chosen; null when none were given.
     */
    private ArrayList<String> unableIds;
    private ListView listView;
    /**
     * ztid and appInfo come from the chapter answer and are passed on unchanged to the chapter
     * listener; appInfo is kept as JSON text.
     */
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
        // mode is an OPEN_MODE ordinal. onCreateView compares it with SPECIAL_CHAPTER.ordinal(),
        // and every other value, BROWSE included, opens the user's own resources.
        args.putInt("mode", mode);
        args.putBoolean("single", single);
        // Bundle stores string lists only as ArrayList, hence the copy of the caller's List.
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
        if (getArguments().getInt("mode") == OPEN_MODE.SPECIAL_CHAPTER.ordinal()) {
            loadChapters();
        } else {
            // The user's own resources: a tap hands one back (Bundle "data", "selectedResource").
            view.findViewById(R.id.btn_ok).setVisibility(View.GONE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                    Bundle bundle = new Bundle();
                    // position indexes resources, which loadResources fills in the same order as
                    // the adapter's names.
                    bundle.putParcelableArrayList("selectedResource", new ArrayList<>(Collections.singletonList(resources.get(position))));
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("data", bundle));
                    getActivity().finish();
                }
            });
            loadResources();
        }
        return view;
    }

    private void loadResources() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = UserAgentHolder.httpGet(RESOURCES_URL);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed or empty download is ignored, and so is an answer that arrives
                        // after the fragment was detached, when getContext and the list may no
                        // longer be usable.
                        if (body == null || body.isEmpty() || !isAdded()) {
                            return;
                        }
                        JsonObject json = GsonProvider.getGson().fromJson(body, JsonObject.class);
                        List<Resource> list = GsonProvider.getGson().fromJson(json.get("list"), new TypeToken<List<Resource>>() {
                        }.getType());
                        List<String> names = new ArrayList<>();
                        for (Resource resource : list) {
                            String name = ResourceCategories.CATEGORY_NAMES.get(resource.getCataid());
                            // Example: a resource with a known category shows as "[name] key",
                            // while an unknown cataid shows the key alone.
                            names.add((name == null ? "" : "[" + name + "] ") + resource.getKey());
                        }
                        // The data is replaced before the new adapter is set, so taps always index
                        // the matching resource.
                        resources.clear();
                        resources.addAll(list);
                        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                    }
                });
            }
        }).start();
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
                        // Same guard as loadResources: nothing is shown for an empty answer or a
                        // detached fragment.
                        if (body != null && !body.isEmpty() && isAdded()) {
                            showChapters(body);
                        }
                    }
                });
            }
        }).start();
    }

    private void showChapters(String body) {
        JsonObject answer = GsonProvider.getGson().fromJson(body, JsonObject.class);
        // The answer must contain ztid, appInfo and chapters; a missing field throws here, on the
        // main thread.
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
                // Unselectable chapters stay visible but cannot be tapped.
                return !isUnable(chapters.get(position));
            }
        });
        // Runs after setAdapter because checked states belong to the adapter's rows. Ids are
        // compared as strings, so a chapter id of 12 matches "12".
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
            // Rows are read in list order. Checked rows of unselectable chapters, such as ones
            // preselected through selected, are left out.
            if (checked.get(i) && !isUnable(chapters.get(i))) {
                chosen.add(chapters.get(i));
            }
        }
        int maxCount = getArguments().getInt("maxCount");
        // Example: five chosen with maxCount 3 keeps the first three in list order, and maxCount 0
        // keeps them all.
        if (maxCount > 0 && chosen.size() > maxCount) {
            chosen = chosen.subList(0, maxCount);
        }
        ChapterSelectListener listener = ChapterSelectListenerHolder.getInstance().getListener();
        // Without a registered listener the screen still closes, and the choice is not passed on.
        if (listener != null) {
            listener.onChapterSelected(chosen, ztid, appInfo);
        }
        // No activity result is set in chapter mode; the listener call is the only way the choice
        // leaves this screen.
        getActivity().finish();
    }
}
