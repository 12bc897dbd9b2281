/*
 * Shows recent resources as a plain text list kept in step with ResourceChangeNotifier:
 * onCreateView registers the fragment, passes SEED_COUNT to addCourseRecentRecords, then loads the
 * list, and every later change notice reloads it. Each load replaces both the resources list and
 * the adapter's labels, so row positions match resources indexes. A long press asks RecentManager
 * to flip the pin flag without touching the list; refreshing is left to onResourceChanged.
 * onDestroyView unregisters, pairing the register call.
 */
package com.elnoren.mobile.recent;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceChangeNotifier;
import com.fanzhou.task.TaskCallbackAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's recently used resources, pinned ones first (seeded once from the courses). A tap
 * opens a note; a long press pins or unpins.
 */
public class RecentListFragment extends BaseFragment implements ResourceChangeNotifier.Listener {
    private static final int SEED_COUNT = 3;

    /**
     * Parallel to the adapter's labels: entry i is the resource behind row i, which both click
     * handlers rely on.
     */
    private final List<Resource> resources = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_note_choice, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.recent_title);
        view.findViewById(R.id.btnRight).setVisibility(View.GONE);
        View leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ListView listView = view.findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Resource resource = resources.get(position);
                // Only resources whose cataid equals this value open anything; a tap on any other
                // row does nothing.
                if ("100000021".equals(resource.getCataid())) {
                    startActivity(new Intent(getActivity(), ShowNoteActivity.class).putExtra("noteId", resource.getKey()));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Resource resource = resources.get(position);
                // Toggles the pin: topsign 0 sends 1, and any nonzero value sends 0.
                RecentManager.getInstance().setRecordTop(getActivity(), resource.getCataid(), resource.getKey(),
                        resource.getTopsign() == 0 ? 1 : 0);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        ResourceChangeNotifier.getInstance().register(this);
        RecentManager.getInstance().addCourseRecentRecords(getActivity(), SEED_COUNT);
        onResourceChanged();
        return view;
    }

    @Override
    public void onDestroyView() {
        ResourceChangeNotifier.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResourceChanged() {
        RecentManager.getInstance().loadRecentResources(getActivity(), RecentManager.MAX_RECENT_COUNT, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // Skips the update when isFinishing reports true, so a load that ends late leaves
                // the list alone.
                if (isFinishing()) {
                    return;
                }
                resources.clear();
                resources.addAll((List<Resource>) result);
                adapter.clear();
                for (Resource resource : resources) {
                    // Pinned rows get a prefix, e.g. a pinned resource titled Math shows as the
                    // prefix followed by Math.
                    adapter.add((resource.getTopsign() != 0 ? "[置顶] " : "") + name(resource));
                }
            }
        });
    }

    /**
     * The resource's title or name, from its content.
     */
    private static String name(Resource resource) {
        try {
            JSONObject content = new JSONObject(resource.getContent());
            // Prefers title, then name, then the key: content {"name":"Math"} gives Math, and
            // content with neither field gives the key.
            return content.optString("title", content.optString("name", resource.getKey()));
        } catch (Exception e) {
            // Content that does not parse as a JSON object falls back to the key.
            return resource.getKey();
        }
    }
}
