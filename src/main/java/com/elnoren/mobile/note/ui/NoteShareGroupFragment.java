package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.Group;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the groups to share a note to, from the server's list; those in "selectedGroupItems" come
 * checked. The result carries the pick as "selectedGroupItems".
 */
public class NoteShareGroupFragment extends BaseFragment {
    private final List<Group> groups = new ArrayList<>();
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_note_choice, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.pcenter_notes_share_to_group);
        Button leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        Button rightButton = view.findViewById(R.id.btnRight);
        rightButton.setText(R.string.topiclist_code_Sure);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Group> picked = new ArrayList<>();
                for (int i = 0; i < groups.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        picked.add(groups.get(i));
                    }
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedGroupItems", picked);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        listView = view.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String url = NoteUrls.getShareGroupsUrl();
        new DataLoaderTask<>(getActivity(), url, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<String> tData = (TData<String>) result;
                if (isFinishing() || tData == null || tData.getResult() != 1) {
                    return;
                }
                groups.addAll(Arrays.asList(GsonProvider.getGson().fromJson(tData.getData(), Group[].class)));
                List<String> names = new ArrayList<>();
                for (Group group : groups) {
                    names.add(group.getName());
                }
                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
                ArrayList<Group> selected = getArguments() == null ? null
                        : getArguments().<Group>getParcelableArrayList("selectedGroupItems");
                for (int i = 0; selected != null && i < groups.size(); i++) {
                    for (Group group : selected) {
                        if (groups.get(i).getId() != null && groups.get(i).getId().equals(group.getId())) {
                            listView.setItemChecked(i, true);
                        }
                    }
                }
            }
        }).execute(url);
    }
}
