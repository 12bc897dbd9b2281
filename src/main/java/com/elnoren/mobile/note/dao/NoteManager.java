/*
 * Reads and writes NotebookDao's table through the shared note database, turning rows into
 * NoteBook objects in one private query helper. Every listing method filters on the editStatus
 * column: 0 means in step with the server and 2 means deleted here but not yet on the server. A
 * user deletion only marks the row as 2, and remove drops it after NoteBookSyncManager hears that
 * the server deleted it too. saveNoteBook writes the whole row, so callers read a book, change it
 * and save it back.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;
import java.util.List;

import static com.elnoren.mobile.note.dao.NotebookDao.*;

/**
 * The user's notebooks, kept in the notebook table of the note database. Deleted ones (editStatus
 * 2, waiting for the server) are not listed.
 */
public class NoteManager {
    private static NoteManager instance;
    private final Context context;

    private NoteManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NoteManager getInstance(Context context) {
        // The instance holds the application context, so it is rebuilt only when that context
        // object changes.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NoteManager(context);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return NoteDatabaseManager.getInstance(context).getWritableDatabaseWithRetry();
    }

    public NoteBook getNoteBook(String cid) {
        // No editStatus filter here, so a row marked 2 is still found; the sync code relies on
        // this to see a local row's status before taking the server's copy.
        List<NoteBook> books = query(COLUMN_CID + " = ?", new String[]{cid});
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * The first notebook of that name, under parentCid or (null) anywhere.
     */
    public NoteBook getNoteBookByName(String parentCid, String name) {
        // With a null parentCid the name is matched across the whole tree; otherwise only among
        // the direct children of that parent.
        List<NoteBook> books = parentCid == null
                ? query(COLUMN_NAME + " = ? AND " + COLUMN_EDIT_STATUS + " != 2", new String[]{name})
                : query(COLUMN_NAME + " = ? AND " + COLUMN_PCID + " = ? AND " + COLUMN_EDIT_STATUS + " != 2",
                new String[]{name, parentCid});
        // There is no ORDER BY, so "first" is SQLite's row order, not name or sort order.
        return books.isEmpty() ? null : books.get(0);
    }

    public List<NoteBook> getNoteBooks() {
        return query(COLUMN_EDIT_STATUS + " != 2", null);
    }

    public List<NoteBook> getChildNoteBooks(String parentCid) {
        return query(COLUMN_PCID + " = ? AND " + COLUMN_EDIT_STATUS + " != 2", new String[]{parentCid});
    }

    public List<NoteBook> getRootNoteBooks() {
        // A root notebook has a pcid that is null, empty or "-1"; MoveFolderActivity writes "-1"
        // when a notebook is moved to the root.
        return query("(" + COLUMN_PCID + " IS NULL OR " + COLUMN_PCID + " IN ('', '-1')) AND "
                + COLUMN_EDIT_STATUS + " != 2", null);
    }

    /**
     * Notebooks changed here that the server does not know yet (edited, new or deleted).
     */
    public List<NoteBook> getChangedNoteBooks() {
        // Status 2 rows are included on purpose so that deletions are sent as well as new and
        // edited notebooks.
        return query(COLUMN_EDIT_STATUS + " != 0", null);
    }

    public void saveNoteBook(NoteBook book) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CID, book.getCid());
        values.put(COLUMN_PCID, book.getPcid());
        values.put(COLUMN_NAME, book.getName());
        values.put(COLUMN_TAG, book.getTag());
        values.put(COLUMN_OPENED_STATE, book.getOpenedState());
        values.put(COLUMN_TOP, book.getTop());
        values.put(COLUMN_SORT, book.getSort());
        values.put(COLUMN_CREATE_TIME, book.getCreateTime());
        values.put(COLUMN_UPDATE_TIME, book.getUpdateTime());
        values.put(COLUMN_VERSION, book.getVersion());
        values.put(COLUMN_EDIT_STATUS, book.getEditStatus());
        // cid is the primary key, so this replaces the existing row in full; any field left unset
        // on the book overwrites the stored value.
        db().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The user deletes a notebook: it waits as deleted until the server has deleted it too.
     */
    public void delete(NoteBook book) {
        ContentValues values = new ContentValues();
        // Only editStatus is written; every other column keeps its value until the server confirms
        // and remove() drops the row.
        values.put(COLUMN_EDIT_STATUS, 2);
        db().update(TABLE_NAME, values, COLUMN_CID + " = ?", new String[]{book.getCid()});
    }

    /**
     * Removes the row once the server has deleted the notebook.
     */
    public void remove(NoteBook book) {
        db().delete(TABLE_NAME, COLUMN_CID + " = ?", new String[]{book.getCid()});
    }

    private List<NoteBook> query(String selection, String[] args) {
        List<NoteBook> books = new ArrayList<>();
        // Null columns selects every column, and each value is then read by name, so the order of
        // NotebookDao's column list does not matter.
        Cursor c = db().query(TABLE_NAME, null, selection, args, null, null, null);
        try {
            // The cursor starts before the first row, so moveToNext visits every row; with no
            // match the result is an empty list, never null.
            while (c.moveToNext()) {
                NoteBook book = new NoteBook();
                book.setCid(c.getString(c.getColumnIndex(COLUMN_CID)));
                book.setPcid(c.getString(c.getColumnIndex(COLUMN_PCID)));
                book.setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
                book.setTag(c.getString(c.getColumnIndex(COLUMN_TAG)));
                book.setOpenedState(c.getInt(c.getColumnIndex(COLUMN_OPENED_STATE)));
                book.setTop(c.getInt(c.getColumnIndex(COLUMN_TOP)));
                book.setSort(c.getDouble(c.getColumnIndex(COLUMN_SORT)));
                book.setCreateTime(c.getLong(c.getColumnIndex(COLUMN_CREATE_TIME)));
                book.setUpdateTime(c.getLong(c.getColumnIndex(COLUMN_UPDATE_TIME)));
                book.setVersion(c.getInt(c.getColumnIndex(COLUMN_VERSION)));
                book.setEditStatus(c.getInt(c.getColumnIndex(COLUMN_EDIT_STATUS)));
                books.add(book);
            }
        } finally {
            // Closed in finally so the cursor is released even if a getter throws.
            c.close();
        }
        return books;
    }
}
