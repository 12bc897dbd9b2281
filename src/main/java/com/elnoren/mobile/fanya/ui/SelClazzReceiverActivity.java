/*
 * Shows the current course's classes as a multiple-choice list and pre-checks those found in the
 * passed list. Pressing back collects the checked classes in list order and returns them.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.mobile.app.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * Picks receiver classes of the course in {@link CourseHolder#currentCourse}; confirming (back)
 * answers RESULT_OK with "selectedClazzItems" and the passed "selectedItems".
 */
public class SelClazzReceiverActivity extends BaseFragmentActivity {
    private ListView listView;
    private ArrayList<Clazz> clazzes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copying the course's class list, or using an empty one when it is null, fixes the row
        // order: row i is always clazzes.get(i).
        clazzes = CourseHolder.currentCourse.clazzList == null
                ? new ArrayList<Clazz>() : new ArrayList<>(CourseHolder.currentCourse.clazzList);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        ArrayList<Clazz> selected = (ArrayList<Clazz>) getIntent().getSerializableExtra("selectedClazzItems");
        for (int i = 0; i < clazzes.size(); i++) {
            adapter.add(clazzes.get(i).name);
        }
        listView.setAdapter(adapter);
        for (int i = 0; i < clazzes.size(); i++) {
            // The checks use contains, so they depend on Clazz.equals. With no passed list, every
            // row starts unchecked.
            listView.setItemChecked(i, selected != null && selected.contains(clazzes.get(i)));
        }
        setContentView(listView);
    }

    @Override
    public void onBackPressed() {
        ArrayList<Clazz> selected = new ArrayList<>();
        for (int i = 0; i < clazzes.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(clazzes.get(i));
            }
        }
        Intent data = new Intent();
        data.putExtra("selectedClazzItems", selected);
        // The passed selectedItems are handed back untouched, so the caller keeps its other
        // choices.
        data.putExtra("selectedItems", getIntent().getParcelableArrayListExtra("selectedItems"));
        // The result is set before super.onBackPressed finishes the activity. An empty selection
        // still returns RESULT_OK.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
