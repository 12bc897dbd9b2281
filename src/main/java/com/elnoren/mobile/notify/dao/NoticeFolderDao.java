/*
 * Declares the notice_folder table. Its columns are a server id as INTEGER PRIMARY KEY, a uuid,
 * the folder name, the folder's total and unread notice counts, a top flag and a sort_order
 * integer. Only the table name, column names and SQL types are given here.
 */
package com.elnoren.mobile.notify.dao;

import com.elnoren.core.database.TableDao;

/**
 * 通知文件夹缓存表。
 */
public class NoticeFolderDao extends TableDao {
	public static final String TABLE_NAME = "notice_folder";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_UUID = "uuid";
	public static final String COLUMN_FOLDER_NAME = "folderName";
	public static final String COLUMN_NOTICE_COUNT = "noticeCount";
	public static final String COLUMN_NO_READ_COUNT = "noReadCount";
	public static final String COLUMN_TOP = "top";
	public static final String COLUMN_SORT_ORDER = "sort_order";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY",
			COLUMN_UUID + " TEXT",
			COLUMN_FOLDER_NAME + " TEXT",
			COLUMN_NOTICE_COUNT + " INTEGER",
			COLUMN_NO_READ_COUNT + " INTEGER",
			COLUMN_TOP + " INTEGER",
			COLUMN_SORT_ORDER + " INTEGER"
		};
	}
}
