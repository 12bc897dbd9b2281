/*
 * Names the notebook table and its columns for TableDao, with cid as the text primary key and pcid
 * holding the parent notebook's cid. NoteManager and the sync code use these constants directly
 * through a static import.
 */
package com.elnoren.mobile.note.dao;

import com.elnoren.core.database.TableDao;

/**
 * 笔记本表，pcid 是上级笔记本。
 */
public class NotebookDao extends TableDao {
	public static final String TABLE_NAME = "notebook";
	public static final String COLUMN_CID = "cid";
	public static final String COLUMN_PCID = "pcid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TAG = "tag";
	public static final String COLUMN_OPENED_STATE = "openedState";
	public static final String COLUMN_TOP = "top";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_CREATE_TIME = "createTime";
	public static final String COLUMN_UPDATE_TIME = "updateTime";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_EDIT_STATUS = "editStatus";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		// Because cid is the primary key, NoteManager's CONFLICT_REPLACE writes replace a notebook
		// by cid; sort is REAL and read back as a double, while editStatus holds the 0, 1, 2 and 3
		// sync marks.
		return new String[]{
			COLUMN_CID + " TEXT PRIMARY KEY",
			COLUMN_PCID + " TEXT",
			COLUMN_NAME + " TEXT",
			COLUMN_TAG + " TEXT",
			COLUMN_OPENED_STATE + " INTEGER",
			COLUMN_TOP + " INTEGER",
			COLUMN_SORT + " REAL",
			COLUMN_CREATE_TIME + " INTEGER",
			COLUMN_UPDATE_TIME + " INTEGER",
			COLUMN_VERSION + " INTEGER",
			COLUMN_EDIT_STATUS + " INTEGER"
		};
	}
}
