/*
 * Names the editor_data table and its columns for the TableDao base; every column is TEXT, and the
 * id primary key lets EditorDataDao.save replace an existing row.
 */
package com.elnoren.mobile.editor.dao;

import com.elnoren.core.database.TableDao;

/**
 * 编辑器数据表。
 */
public class EditorDao extends TableDao {
	public static final String TABLE_NAME = "editor_data";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_DESCRIBE = "describe";
	/**
	 * Holds the attachment list as JSON text, which EditorDataDao writes and reads with Gson.
	 */
	public static final String COLUMN_ATTACHMENT_LIST_STR = "attachmentListStr";
	public static final String COLUMN_NOTE_CONTENT = "noteContent";
	/**
	 * Holds the image addresses as a JSON array string.
	 */
	public static final String COLUMN_IMG_LIST = "imgList";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		// Each entry is a column name followed by its SQL type and any constraint, in table order.
		return new String[]{
			COLUMN_ID + " TEXT PRIMARY KEY",
			COLUMN_TITLE + " TEXT",
			COLUMN_CONTENT + " TEXT",
			COLUMN_DESCRIBE + " TEXT",
			COLUMN_ATTACHMENT_LIST_STR + " TEXT",
			COLUMN_NOTE_CONTENT + " TEXT",
			COLUMN_IMG_LIST + " TEXT"
		};
	}
}
