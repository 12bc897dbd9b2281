/*
 * Lets the user tick notes and notebooks from the local store and hands the ticked lists back to
 * the caller. The incoming selections are read into two lists that the adapter reads directly, so
 * toggle only has to change those lists and ask for a redraw. A tap on a notebook's check box
 * comes through the adapter callback and a tap on any row comes through onItemClick; both end in
 * toggle, which enforces the combined limit. Back finishes without setting a result, while the
 * confirm button returns the lists as they stand.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortManager;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;

/**
 * Chooses notes and notebooks of the user ("from my notes"): the ones already chosen come
 * checked ("listSelectedNote", "listSelectedNoteBook"), at most "limitCount" (0: any number);
 * the result carries the choice under the same names.
 */
public class NoteChoiceActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds notebooks and notes together in the order NoteSortManager gives; the adapter displays
     * this same list object.
     */
    private final ArrayList<Parcelable> items = new ArrayList<>();
    private ArrayList<Note> selectedNotes;
    private ArrayList<NoteBook> selectedNoteBooks;
    /**
     * Cap on the combined number of selected notes and notebooks; a value of 0 or below turns the
     * cap off.
     */
    private int limitCount;
    private NoteBookListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_choice);
        Intent intent = getIntent();
        selectedNotes = intent.getParcelableArrayListExtra("listSelectedNote");
        selectedNoteBooks = intent.getParcelableArrayListExtra("listSelectedNoteBook");
        // A missing extra becomes an empty list, so toggle and the adapter never meet a null
        // selection here.
        if (selectedNotes == null) {
            selectedNotes = new ArrayList<>();
        }
        if (selectedNoteBooks == null) {
            selectedNoteBooks = new ArrayList<>();
        }
        limitCount = intent.getIntExtra("limitCount", 0);

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.dynamic_my_note);
        Button leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button rightButton = findViewById(R.id.btnRight);
        rightButton.setText(R.string.topiclist_code_Sure);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra("listSelectedNote", selectedNotes);
                data.putParcelableArrayListExtra("listSelectedNoteBook", selectedNoteBooks);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Adds the notebooks first, then the notes from three getNotes calls with first arguments
        // 0, 1 and 3. The sort that follows sets the final order.
        items.addAll(NoteManager.getInstance(this).getNoteBooks());
        items.addAll(NoteDao.getInstance(this).getNotes(0, null));
        items.addAll(NoteDao.getInstance(this).getNotes(1, null));
        items.addAll(NoteDao.getInstance(this).getNotes(3, null));
        new NoteSortManager(this).sort(items);
        adapter = new NoteBookListAdapter(this);
        adapter.setItems(items);
        adapter.setEditMode(true);
        adapter.setShowCheckBox(true);
        // No open mark, because in this screen a notebook row is picked rather than opened.
        adapter.setShowOptions(false);
        adapter.setSelectedNotes(selectedNotes);
        adapter.setSelectedNoteBooks(selectedNoteBooks);
        // A tap on a notebook's own check box arrives here instead of through onItemClick, but
        // both paths end in toggle.
        adapter.setOnNoteBookClickListener(new NoteBookListAdapter.OnNoteBookClickListener() {
            @Override
            public void onNoteBookClick(NoteBook noteBook) {
                toggle(noteBook);
            }
        });
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toggle((Parcelable) parent.getItemAtPosition(position));
    }

    private void toggle(Parcelable item) {
        // Chooses the list by runtime type; the raw cast lets one code path add a Note or a
        // NoteBook to its own typed list.
        ArrayList<Parcelable> list = (ArrayList) (item instanceof Note ? selectedNotes : selectedNoteBooks);
        if (list.contains(item)) {
            list.remove(item);
        } else if (limitCount > 0 && selectedNotes.size() + selectedNoteBooks.size() >= limitCount) {
            ToastUtil.showToast(this, "最多选择" + limitCount + "项");
        } else {
            list.add(item);
        }
        // Redraws every visible row so the check boxes follow the changed lists.
        adapter.notifyDataSetChanged();
    }
}
