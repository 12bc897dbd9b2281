/*
 * Template for a multi-choice list loaded from the server; subclasses supply the title, URL, array
 * type, result key, display name and identity test. The list is requested once the activity exists
 * and parsed from the JSON data into items. It is shown by name using the ListView's own check
 * state and pre-checked from the argument list, matched with isSame. Confirming maps the checked
 * positions back to items and returns them; back returns no result.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the people or groups to share a note with, from the server's list; those in the
 * arguments' {@link #extraKey()} come checked. The result carries the pick under the same key.
 */
abstract class NoteSharePickFragment<T extends Parcelable> extends BaseFragment {
    /**
     * Positions in this list line up with the ListView rows, which is how checked positions map
     * back to objects.
     */
    private final List<T> items = new ArrayList<>();
    private ListView listView;

    abstract int titleRes();

    abstract String listUrl();

    abstract Class<T[]> arrayType();

    abstract String extraKey();

    abstract String nameOf(T item);

    abstract boolean isSame(T item, T other);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_note_choice, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(titleRes());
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
                // items is empty until the list loads, so confirming early returns an empty list.
                ArrayList<T> picked = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        picked.add(items.get(i));
                    }
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra(extraKey(), picked);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        listView = view.findViewById(R.id.listView);
        // The ListView keeps the check state itself, so no separate selection list is needed.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String url = listUrl();
        new DataLoaderTask<>(getActivity(), url, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<String> tData = (TData<String>) result;
                // Only a result of exactly 1 counts as success. Any other result, a null response,
                // or a screen that is finishing leaves the list empty.
                if (isFinishing() || tData == null || tData.getResult() != 1) {
                    return;
                }
                // The data is a JSON array string parsed directly as arrayType. New entries are
                // appended to items, which is not cleared first.
                items.addAll(Arrays.asList(GsonProvider.getGson().fromJson(tData.getData(), arrayType())));
                List<String> names = new ArrayList<>();
                for (T item : items) {
                    names.add(nameOf(item));
                }
                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
                ArrayList<T> selected = getArguments() == null ? null
                        : getArguments().<T>getParcelableArrayList(extraKey());
                // Every server item is compared with every passed-in item, so there are n times m
                // isSame calls; for example, 20 groups and 3 preselected make 60 checks. Passed-in
                // items that are not in the server list cannot be checked and so are left out of
                // the result.
                for (int i = 0; selected != null && i < items.size(); i++) {
                    for (T item : selected) {
                        if (isSame(items.get(i), item)) {
                            listView.setItemChecked(i, true);
                        }
                    }
                }
            }
        }).execute(url);
    }
}
