/*
 * Lists every notebook that is not deleted, except the ones being moved and any inside them,
 * sorted by NoteSortManager, with a root entry (cid "-1") first. Tapping an entry rewrites the
 * parent of each moving notebook and the notebook of each moving note. It marks them pending,
 * starts both background syncs and returns the tapped notebook. The moving lists come from the
 * intent and are re-read from the database by cid before each change.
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
import com.elnoren.mobile.note.sync.NoteBookSyncManager;
import com.elnoren.mobile.note.sync.NoteSyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the chosen notebooks ("selNoteBookList") and notes ("selNoteList") into the notebook the
 * user taps, or to the root. A notebook cannot go into itself or one inside it. The result names
 * the notebook ("selectedNotebooks"), so with nothing to move this is the notebook selector.
 */
public class MoveFolderActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * Taken from the intent and never null after onCreate, so the loops below need no null checks.
     */
    private ArrayList<NoteBook> movingNoteBooks;
    private ArrayList<Note> movingNotes;
    /**
     * Holds the rows shown in the list, in list order, so a clicked position indexes it directly,
     * with the root entry at 0.
     */
    private final ArrayList<Parcelable> targets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_choice);
        movingNoteBooks = getIntent().getParcelableArrayListExtra("selNoteBookList");
        movingNotes = getIntent().getParcelableArrayListExtra("selNoteList");
        // A missing extra means nothing of that kind is being moved; an empty list keeps the
        // filtering and move loops simple.
        if (movingNoteBooks == null) {
            movingNoteBooks = new ArrayList<>();
        }
        if (movingNotes == null) {
            movingNotes = new ArrayList<>();
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.note_move);
        Button leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);

        // Not a stored notebook: its cid "-1" is written as the new parent, and
        // NoteManager.getRootNoteBooks treats that as the root.
        NoteBook root = new NoteBook();
        root.setCid("-1");
        root.setName(getString(R.string.comment_root_folder));
        List<NoteBook> all = NoteManager.getInstance(this).getNoteBooks();
        for (NoteBook book : all) {
            // Filtering here keeps a notebook from being moved into itself or into its own
            // subtree, so the tree cannot gain a cycle.
            if (!isInsideMoving(book, all)) {
                targets.add(book);
            }
        }
        // Sorted before the root entry is added, so the root always stays at the top.
        new NoteSortManager(this).sort(targets);
        targets.add(0, root);
        NoteBookListAdapter adapter = new NoteBookListAdapter(this);
        adapter.setItems(targets);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Whether the notebook is one being moved, or lies inside one.
     */
    private boolean isInsideMoving(NoteBook book, List<NoteBook> all) {
        // Walks up the parent chain at most all.size() steps, so a chain that loops back on itself
        // still ends. For example, when A is moving and C's parent is B whose parent is A, the
        // walk checks C, then B, then A, and returns true.
        for (int depth = 0; book != null && depth < all.size(); depth++) {
            for (NoteBook moving : movingNoteBooks) {
                if (moving.getCid().equals(book.getCid())) {
                    return true;
                }
            }
            NoteBook parent = null;
            // The whole list is scanned, and the last notebook with the matching cid wins. A
            // parent missing from the list, such as a root pcid or a deleted one, gives null and
            // ends the walk.
            for (NoteBook candidate : all) {
                if (candidate.getCid().equals(book.getPcid())) {
                    parent = candidate;
                }
            }
            book = parent;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into targets, so position 0 means the root and gives "-1".
        String target = ((NoteBook) targets.get(position)).getCid();
        NoteManager manager = NoteManager.getInstance(this);
        for (NoteBook moving : movingNoteBooks) {
            NoteBook book = manager.getNoteBook(moving.getCid());
            if (book != null) {
                book.setPcid(target);
                // A row marked 3 keeps that mark and any other becomes 1, so the move is sent with
                // the next sync.
                book.setEditStatus(book.getEditStatus() == 3 ? 3 : 1);
                manager.saveNoteBook(book);
            }
        }
        NoteDao dao = NoteDao.getInstance(this);
        for (Note moving : movingNotes) {
            Note note = dao.getNote(moving.getCid());
            if (note != null) {
                note.setNotebookCid(target);
                note.setEditStatus(note.getEditStatus() == 3 ? 3 : 1);
                // Moved notes get a new update time, so an upload already in flight with the older
                // time will not mark them synced.
                note.setUpdateTime(System.currentTimeMillis());
                dao.saveNote(note);
            }
        }
        NoteBookSyncManager.getInstance(this).sync();
        // false means notes marked deleted are not sent in this sync, only uploads and the pull.
        NoteSyncManager.getInstance(this).sync(false);
        ArrayList<NoteBook> selected = new ArrayList<>();
        selected.add((NoteBook) targets.get(position));
        // The tapped notebook, or the root entry, is returned as a one-element list, which is how
        // callers use this screen to pick a notebook when nothing is being moved.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedNotebooks", selected));
        finish();
    }
}
