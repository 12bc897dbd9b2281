/*
 * Defines the note_folder table for TableDao by its name and one auto-increment integer id column;
 * it has no other columns.
 */
package com.elnoren.mobile.note.dao;

import com.elnoren.core.database.TableDao;

/**
 * 笔记文件夹表。
 */
public class NoteFolderDao extends TableDao {
	public static final String TABLE_NAME = "note_folder";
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
