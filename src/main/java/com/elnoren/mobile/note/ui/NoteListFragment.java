/*
 * Shows one level of the notebook tree: either the root, or the children of the notebook passed as
 * an argument. It reloads from the local store whenever the fragment resumes or the account
 * changes. Loading runs in a background AsyncTask, and the whole items list is swapped on the main
 * thread, so the adapter always sees a complete, sorted snapshot. Pull-to-refresh first runs the
 * notebook and note syncs in the background and then falls through to the same load. Tapping a
 * notebook opens a child NoteListFragment, tapping a note opens ShowNoteActivity, and a result
 * from the chooser opens the first chosen note.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityUtil;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortManager;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.helper.NoteLauncher;
import com.elnoren.mobile.note.sync.NoteBookSyncManager;
import com.elnoren.mobile.note.sync.NoteSyncManager;
import com.elnoren.mobile.note.views.ChildScrollSwipeLayout;
import com.elnoren.mobile.recent.RecentListFragment;
import com.elnoren.study.account.AccountListener3;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notebooks and notes in one notebook ("pNoteBook"; the root when absent): a notebook
 * opens its own list, a note its detail. Pull down syncs with the server; each account lists its
 * own notes, again after a log-in or log-out. "写笔记" writes a note
 * into the notebook the server gives; "添加" offers the note chooser; batch edit opens
 * NoteBatchEditFragment on this notebook; "最近" lists the recently used resources.
 */
public class NoteListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Request code passed to NoteLauncher for the note screen; onActivityResult does not act on
     * it.
     */
    private static final int REQUEST_CREATE_NOTE = 671;
    /**
     * Request code for the chooser; its result is the only one onActivityResult handles.
     */
    private static final int REQUEST_CHOOSE_NOTE = 672;

    /**
     * The adapter's backing list; only loadData's onPostExecute changes it, and it does so on the
     * main thread.
     */
    private final ArrayList<Parcelable> items = new ArrayList<>();
    /**
     * Null at the root. It decides which queries loadData runs, what the title shows, and whether
     * the back button appears.
     */
    private NoteBook parentNoteBook;
    private NoteBookListAdapter adapter;
    private ChildScrollSwipeLayout swipeLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_list, container, false);
        // Missing arguments and a missing key both lead to the root view.
        parentNoteBook = getArguments() == null ? null : (NoteBook) getArguments().getParcelable("pNoteBook");
        ((TextView) view.findViewById(R.id.tvTitle)).setText(parentNoteBook == null
                ? getString(R.string.tab_notes) : parentNoteBook.getName());
        Button leftButton = view.findViewById(R.id.btnLeft);
        // The back button is shown only below the root; at the root it keeps the visibility the
        // layout gives it.
        if (parentNoteBook != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        Button writeButton = view.findViewById(R.id.btnRight);
        writeButton.setText(R.string.meeting_write_note);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note screen's result comes back under REQUEST_CREATE_NOTE, which
                // onActivityResult ignores; the list picks up the new note through the reload in
                // onResume.
                NoteLauncher.createNote(getActivity(), 0, null, null, false, true, true, true,
                        true, null, false, REQUEST_CREATE_NOTE);
            }
        });
        view.findViewById(R.id.btnAddNote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts with empty selections; a chosen note comes back under REQUEST_CHOOSE_NOTE
                // and is opened.
                NoteLauncher.showNoteChooser(getActivity(), REQUEST_CREATE_NOTE, REQUEST_CHOOSE_NOTE,
                        new ArrayList<Note>(), new ArrayList<NoteBook>());
            }
        });
        view.findViewById(R.id.btnRecent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startFragment(getActivity(), new Intent(getActivity(), RecentListFragment.class));
            }
        });
        view.findViewById(R.id.btnBatchEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoteBatchEditFragment.class);
                // A null parentNoteBook is still put, so the batch editor gets the same
                // root-or-notebook scope as this list.
                intent.putExtra("pNoteBook", parentNoteBook);
                ActivityUtil.startFragment(getActivity(), intent);
            }
        });

        ListView listView = view.findViewById(R.id.listView);
        adapter = new NoteBookListAdapter(getActivity());
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        swipeLayout.setScrollUpChild(listView);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Reloads on both log-in and log-out, so the list follows whichever account is in use.
        AccountManager.getInstance().addLifecycleCallback(this, new AccountListener3() {
            @Override
            public void onLogin() {
                loadData();
            }

            @Override
            public void onLogout() {
                loadData();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up notes that were created, edited or moved on other
        // screens, without any result handling.
        loadData();
    }

    /**
     * Syncs with the note server, then lists again.
     */
    void refresh() {
        // Captured before the task starts, because getActivity can return null once the fragment
        // detaches while the task runs.
        final Activity activity = getActivity();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Guests skip the sync but still reach onPostExecute, so the spinner stops and the
                // list reloads.
                if (!AccountManager.getInstance().isGuest()) {
                    NoteBookSyncManager.getInstance(activity).syncNow();
                    NoteSyncManager.getInstance(activity).syncNow(true);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Stopped before the finishing check, so the spinner is turned off even when the
                // screen is closing.
                swipeLayout.setRefreshing(false);
                if (!isFinishing()) {
                    loadData();
                }
            }
        }.execute();
    }

    /**
     * Each call starts its own task. Overlapping loads each replace items in turn, and the last
     * one to finish wins.
     */
    private void loadData() {
        final Activity activity = getActivity();
        new AsyncTask<Void, Void, List<Parcelable>>() {
            @Override
            protected List<Parcelable> doInBackground(Void... voids) {
                List<Parcelable> result = new ArrayList<>();
                // At the root it loads the root notebooks and root notes; below the root it loads
                // the child notebooks and the notes of this notebook's cid.
                if (parentNoteBook == null) {
                    result.addAll(NoteManager.getInstance(activity).getRootNoteBooks());
                    result.addAll(NoteDao.getInstance(activity).getRootNotes());
                } else {
                    result.addAll(NoteManager.getInstance(activity).getChildNoteBooks(parentNoteBook.getCid()));
                    result.addAll(NoteDao.getInstance(activity).getNotesByNoteBook(parentNoteBook.getCid()));
                }
                // Sorted off the main thread, so the UI receives the finished order.
                new NoteSortManager(activity).sort(result);
                return result;
            }

            @Override
            protected void onPostExecute(List<Parcelable> result) {
                // Replaced in place rather than reassigned, because the adapter keeps a reference
                // to this same list.
                items.clear();
                items.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A notebook opens another instance of this fragment one level down, and the back button
        // there finishes it.
        if (item instanceof NoteBook) {
            Intent intent = new Intent(getActivity(), NoteListFragment.class);
            intent.putExtra("pNoteBook", (NoteBook) item);
            ActivityUtil.startFragment(getActivity(), intent);
        } else if (item instanceof Note) {
            openNote((Note) item);
        }
    }

    private void openNote(Note note) {
        Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("notebookCid", note.getNotebookCid());
        // At the root this is null, and ShowNoteActivity then falls back to its default title.
        intent.putExtra("notebookName", parentNoteBook == null ? null : parentNoteBook.getName());
        // Marks the source, so ShowNoteActivity can pass it on when the note is edited.
        intent.putExtra(Constants.KEY_SOURCE_TYPE, Constants.SOURCE_NOTE_FOLDER);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's result is handled; REQUEST_CREATE_NOTE results are left to the reload
        // in onResume.
        if (requestCode == REQUEST_CHOOSE_NOTE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
            if (notes != null && !notes.isEmpty()) {
                // Only the first chosen note is opened; any other notes and any chosen notebooks
                // are not used here.
                openNote(notes.get(0));
            }
        }
    }
}
