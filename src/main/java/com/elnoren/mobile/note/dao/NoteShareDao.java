/*
 * Declares the note_share table for TableDao, whose only column is an autoincrementing integer
 * primary key named id.
 */
package com.elnoren.mobile.note.dao;

import com.elnoren.core.database.TableDao;

/**
 * 笔记共享表。
 */
public class NoteShareDao extends TableDao {
	public static final String TABLE_NAME = "note_share";
	public static final String COLUMN_ID = "id";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
		};
	}
}
