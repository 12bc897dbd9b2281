/*
 * Fragment that fills a plain list with the names of the user's groups. It inflates its layout and
 * hides the title or search bar when the matching argument is false. It then runs
 * GroupSelectActivity.loadGroups off the main thread on the shared ThreadPools executor and adds
 * each name to the adapter once the load returns.
 */
package com.elnoren.mobile.group.branch;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupSelectActivity;

import java.util.List;

/**
 * The list of the user's groups, by name (as the group picker loads them); the arguments
 * "toolbarEnable" and "searchbarEnable" show its own title bar and search bar (both shown unless
 * set to false).
 */
public class GroupListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        // With no arguments an empty Bundle stands in, so both bars take their default of visible.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        view.findViewById(R.id.tv_title).setVisibility(args.getBoolean("toolbarEnable", true) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.search_bar).setVisibility(args.getBoolean("searchbarEnable", true) ? View.VISIBLE : View.GONE);
        ListView listView = view.findViewById(R.id.lv_group);
        // While the adapter is empty, including after a failed load, the list shows tv_empty
        // instead.
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        new AsyncTask<Void, Void, List<Group>>() {
            @Override
            protected List<Group> doInBackground(Void... params) {
                try {
                    return GroupSelectActivity.loadGroups();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Group> groups) {
                if (groups != null) {
                    for (Group group : groups) {
                        adapter.add(group.getName());
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.getExecutor());
        return view;
    }
}
