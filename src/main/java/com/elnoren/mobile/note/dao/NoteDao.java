/*
 * Stores notes in the note table of the current account's database, mapping each Note field to a
 * column. saveNote writes a whole row and replaces any row with the same cid. read turns a cursor
 * row back into a Note, and every query goes through the private query helper. The listing queries
 * hide editStatus 2 and 5, so deleted and draft rows stay stored but unseen until deleteNote
 * removes them. One instance is kept per application context, and the database itself is looked up
 * on each call.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.database.TableDao;
import com.elnoren.mobile.editor.dao.EditorDataDao;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.fanzhou.common.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记表。editStatus: 0 synced, 1 edited, 2 deleted (waiting for the server), 3 new, 5 draft.
 * A note being edited is a copy under the cid "caogao_" + cid.
 */
public class NoteDao extends TableDao {
	private static NoteDao instance;
	private Context context;

	public static final String TABLE_NAME = "note";
	public static final String COLUMN_CID = "cid";
	public static final String COLUMN_NOTEBOOK_CID = "notebookCid";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_TAG = "tag";
	public static final String COLUMN_CREATE_TIME = "createTime";
	public static final String COLUMN_UPDATE_TIME = "updateTime";
	public static final String COLUMN_IMGS_STR = "imgsStr";
	public static final String COLUMN_SHARE_URL = "shareUrl";
	public static final String COLUMN_RELATION_ID = "relationId";
	public static final String COLUMN_EDITOR_ID = "editorId";
	public static final String COLUMN_TOP = "top";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_EDIT_STATUS = "editStatus";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_IS_RTF = "isRtf";
	public static final String COLUMN_PICTURE_UPLOADED = "picture_uploaded";
	public static final String COLUMN_ATTACHMENTS = "attachments";
	public static final String COLUMN_TEMP_ATTACHMENT_STR = "tempAttachment_str";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_CID + " TEXT PRIMARY KEY",
			COLUMN_NOTEBOOK_CID + " TEXT",
			COLUMN_TITLE + " TEXT",
			COLUMN_CONTENT + " TEXT",
			COLUMN_TAG + " TEXT",
			COLUMN_CREATE_TIME + " INTEGER",
			COLUMN_UPDATE_TIME + " INTEGER",
			COLUMN_IMGS_STR + " TEXT",
			COLUMN_SHARE_URL + " TEXT",
			COLUMN_RELATION_ID + " TEXT",
			COLUMN_EDITOR_ID + " TEXT",
			COLUMN_TOP + " INTEGER",
			COLUMN_TYPE + " INTEGER",
			COLUMN_SORT + " REAL",
			COLUMN_VERSION + " INTEGER",
			COLUMN_EDIT_STATUS + " INTEGER",
			COLUMN_ACTION + " INTEGER",
			COLUMN_IS_RTF + " INTEGER",
			COLUMN_PICTURE_UPLOADED + " INTEGER",
			COLUMN_ATTACHMENTS + " TEXT",
			COLUMN_TEMP_ATTACHMENT_STR + " TEXT"
		};
	}

	/**
	 * A different application context replaces the instance, so callers may pass any Context.
	 */
	public static synchronized NoteDao getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new NoteDao();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	private SQLiteDatabase db() {
		// Fetched on every call rather than kept, so after an account switch the next statement
		// goes to that account's database.
		return NoteDatabaseManager.getInstance(context).getWritableDatabaseWithRetry();
	}

	public Note getNote(String cid) {
		List<Note> notes = query(COLUMN_CID + " = ?", new String[]{cid});
		// cid is the primary key, so there is at most one match; the result is null when there is
		// none.
		return notes.isEmpty() ? null : notes.get(0);
	}

	/**
	 * Notes of one edit status; a null relationId means any.
	 */
	public List<Note> getNotes(int editStatus, String relationId) {
		if (relationId == null) {
			return query(COLUMN_EDIT_STATUS + " = ?", new String[]{String.valueOf(editStatus)});
		}
		return query(COLUMN_EDIT_STATUS + " = ? AND " + COLUMN_RELATION_ID + " = ?",
				new String[]{String.valueOf(editStatus), relationId});
	}

	/**
	 * The notes of a notebook that the user sees: no drafts, none deleted.
	 */
	public List<Note> getNotesByNoteBook(String notebookCid) {
		// Notes with status 3 (new) and 1 (edited) are listed; only statuses 2 and 5 are hidden.
		return query(COLUMN_NOTEBOOK_CID + " = ? AND " + COLUMN_EDIT_STATUS + " NOT IN (2, 5)",
				new String[]{notebookCid});
	}

	/**
	 * The notes outside every notebook (notebook cid empty or "-1").
	 */
	public List<Note> getRootNotes() {
		// Passes no args because the values are written into the SQL itself. A null notebook cid
		// also counts as root.
		return query("(" + COLUMN_NOTEBOOK_CID + " IS NULL OR " + COLUMN_NOTEBOOK_CID + " IN ('', '-1')) AND "
				+ COLUMN_EDIT_STATUS + " NOT IN (2, 5)", null);
	}

	/**
	 * Inserts or replaces the note, and its editor data.
	 */
	public void saveNote(Note note) {
		// Editor data is saved first, through its own DAO; a note without editor data saves only
		// its row.
		if (note.getEditorData() != null) {
			EditorDataDao.getInstance(context).save(note.getEditorData());
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_CID, note.getCid());
		values.put(COLUMN_NOTEBOOK_CID, note.getNotebookCid());
		values.put(COLUMN_TITLE, note.getTitle());
		values.put(COLUMN_CONTENT, note.getContent());
		values.put(COLUMN_TAG, note.getTag());
		values.put(COLUMN_CREATE_TIME, note.getCreateTime());
		values.put(COLUMN_UPDATE_TIME, note.getUpdateTime());
		// When the image list is set, it is serialized to JSON. Otherwise the raw imgsStr is
		// written back unchanged, so text that read never turned into a list is not lost.
		values.put(COLUMN_IMGS_STR, note.getImgs() == null ? note.getImgsStr()
				: GsonProvider.getGson().toJson(note.getImgs()));
		values.put(COLUMN_SHARE_URL, note.getShareUrl());
		values.put(COLUMN_RELATION_ID, note.getRelationId());
		values.put(COLUMN_EDITOR_ID, note.getEditorId());
		values.put(COLUMN_TOP, note.getTop());
		values.put(COLUMN_TYPE, note.getType());
		values.put(COLUMN_SORT, note.getSort());
		values.put(COLUMN_VERSION, note.getVersion());
		values.put(COLUMN_EDIT_STATUS, note.getEditStatus());
		values.put(COLUMN_ACTION, note.getAction());
		values.put(COLUMN_IS_RTF, note.getIsRtf());
		values.put(COLUMN_PICTURE_UPLOADED, note.getPicture_uploaded());
		values.put(COLUMN_ATTACHMENTS, note.getAttachments());
		values.put(COLUMN_TEMP_ATTACHMENT_STR, note.getTempAttachment_str());
		// REPLACE deletes and rewrites the whole row when the cid already exists, so a column not
		// put here would be reset rather than kept.
		db().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The user deletes a note: a note the server never had goes at once, another waits as
	 * deleted (editStatus 2) until the server has deleted it too.
	 */
	public void delete(Note note) {
		Note stored = getNote(note.getCid());
		// Status 3 means the server never had the note, so the row is removed outright; a missing
		// row is handled the same way.
		if (stored == null || stored.getEditStatus() == 3) {
			deleteNote(note);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_EDIT_STATUS, 2);
		// Only editStatus changes; the rest of the row stays for the sync that deletes the note on
		// the server.
		db().update(TABLE_NAME, values, COLUMN_CID + " = ?", new String[]{note.getCid()});
	}

	/**
	 * Removes the row here only (a working copy, a draft, or a note the server has deleted).
	 */
	public void deleteNote(Note note) {
		db().delete(TABLE_NAME, COLUMN_CID + " = ?", new String[]{note.getCid()});
	}

	/**
	 * Drops a new note that stayed empty.
	 */
	public void discardNote(Note note) {
		// Same effect as deleteNote: the row is removed and no deleted state is kept.
		deleteNote(note);
	}

	private List<Note> query(String selection, String[] args) {
		List<Note> notes = new ArrayList<>();
		// A null column list selects every column, so read can find each one by name.
		Cursor cursor = db().query(TABLE_NAME, null, selection, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				notes.add(read(cursor));
			}
		} finally {
			// Closed in finally so that a failure inside read does not leak the cursor.
			cursor.close();
		}
		return notes;
	}

	private Note read(Cursor c) {
		Note note = new Note();
		note.setCid(c.getString(c.getColumnIndex(COLUMN_CID)));
		note.setNotebookCid(c.getString(c.getColumnIndex(COLUMN_NOTEBOOK_CID)));
		note.setTitle(c.getString(c.getColumnIndex(COLUMN_TITLE)));
		note.setContent(c.getString(c.getColumnIndex(COLUMN_CONTENT)));
		note.setTag(c.getString(c.getColumnIndex(COLUMN_TAG)));
		note.setCreateTime(c.getLong(c.getColumnIndex(COLUMN_CREATE_TIME)));
		note.setUpdateTime(c.getLong(c.getColumnIndex(COLUMN_UPDATE_TIME)));
		String imgsStr = c.getString(c.getColumnIndex(COLUMN_IMGS_STR));
		note.setImgsStr(imgsStr);
		// Only a JSON array is parsed. Any other stored text leaves imgs unset while imgsStr keeps
		// it, and saveNote then writes it back as it is.
		if (imgsStr != null && imgsStr.startsWith("[")) {
			List<NoteImage> imgs = GsonProvider.getGson().fromJson(imgsStr,
					new TypeToken<List<NoteImage>>() {
					}.getType());
			note.setImgs(imgs);
		}
		note.setShareUrl(c.getString(c.getColumnIndex(COLUMN_SHARE_URL)));
		note.setRelationId(c.getString(c.getColumnIndex(COLUMN_RELATION_ID)));
		note.setEditorId(c.getString(c.getColumnIndex(COLUMN_EDITOR_ID)));
		note.setTop(c.getInt(c.getColumnIndex(COLUMN_TOP)));
		note.setType(c.getInt(c.getColumnIndex(COLUMN_TYPE)));
		note.setSort(c.getDouble(c.getColumnIndex(COLUMN_SORT)));
		note.setVersion(c.getInt(c.getColumnIndex(COLUMN_VERSION)));
		note.setEditStatus(c.getInt(c.getColumnIndex(COLUMN_EDIT_STATUS)));
		note.setAction(c.getInt(c.getColumnIndex(COLUMN_ACTION)));
		note.setIsRtf(c.getInt(c.getColumnIndex(COLUMN_IS_RTF)));
		note.setPicture_uploaded(c.getInt(c.getColumnIndex(COLUMN_PICTURE_UPLOADED)));
		note.setAttachments(c.getString(c.getColumnIndex(COLUMN_ATTACHMENTS)));
		note.setTempAttachment_str(c.getString(c.getColumnIndex(COLUMN_TEMP_ATTACHMENT_STR)));
		return note;
	}
}
