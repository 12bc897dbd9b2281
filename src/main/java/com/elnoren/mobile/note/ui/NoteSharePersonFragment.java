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
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the people to share a note with, from the server's list; those in "selectedItems" come
 * checked. The result carries the pick as "selectedItems".
 */
public class NoteSharePersonFragment extends BaseFragment {
    private final List<ContactPersonInfo> persons = new ArrayList<>();
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_note_choice, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.pcenter_notes_share_to_person);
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
                ArrayList<ContactPersonInfo> picked = new ArrayList<>();
                for (int i = 0; i < persons.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        picked.add(persons.get(i));
                    }
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedItems", picked);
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
        String url = NoteUrls.getSharePersonsUrl();
        new DataLoaderTask<>(getActivity(), url, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<String> tData = (TData<String>) result;
                if (isFinishing() || tData == null || tData.getResult() != 1) {
                    return;
                }
                persons.addAll(Arrays.asList(GsonProvider.getGson().fromJson(tData.getData(), ContactPersonInfo[].class)));
                List<String> names = new ArrayList<>();
                for (ContactPersonInfo person : persons) {
                    names.add(person.getName());
                }
                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
                ArrayList<ContactPersonInfo> selected = getArguments() == null ? null
                        : getArguments().<ContactPersonInfo>getParcelableArrayList("selectedItems");
                for (int i = 0; selected != null && i < persons.size(); i++) {
                    for (ContactPersonInfo person : selected) {
                        if (persons.get(i).getPuid() != null && persons.get(i).getPuid().equals(person.getPuid())) {
                            listView.setItemChecked(i, true);
                        }
                    }
                }
            }
        }).execute(url);
    }
}
