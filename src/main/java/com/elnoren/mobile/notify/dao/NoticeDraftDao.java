/*
 * Declares the notice_draft table that NoticeDraftStore reads and writes. uu_id is a text primary
 * key, so replacing a draft with the same uu_id overwrites its row. insertTime holds milliseconds
 * and orders the list, and receiverJson keeps the chosen receivers as JSON.
 */
package com.elnoren.mobile.notify.dao;

import com.elnoren.core.database.TableDao;

/**
 * 通知草稿表。
 */
public class NoticeDraftDao extends TableDao {
	public static final String TABLE_NAME = "notice_draft";
	public static final String COLUMN_UU_ID = "uu_id";
	public static final String COLUMN_SOURCE_TYPE = "sourceType";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_TO_NAMES_STR = "toNamesStr";
	public static final String COLUMN_INSERT_TIME = "insertTime";
	public static final String COLUMN_RECEIVER_JSON = "receiverJson";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_UU_ID + " TEXT PRIMARY KEY",
			COLUMN_SOURCE_TYPE + " INTEGER",
			COLUMN_TITLE + " TEXT",
			COLUMN_CONTENT + " TEXT",
			COLUMN_TO_NAMES_STR + " TEXT",
			COLUMN_INSERT_TIME + " INTEGER",
			COLUMN_RECEIVER_JSON + " TEXT"
		};
	}
}
