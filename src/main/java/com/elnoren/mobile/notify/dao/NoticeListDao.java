/*
 * Declares the notice_list table in which NoticeDao caches notices, one column per NoticeInfo
 * field that it maps. id is the INTEGER PRIMARY KEY, which NoticeDao's replace keys on and which
 * its pages are cut by (id DESC, id below the cursor). send_sign, isread, folderId and sourceType
 * are the columns its filters read, and insertTime is stored as an INTEGER. These names must stay
 * identical to the literal names in NoticeDao's values and read.
 */
package com.elnoren.mobile.notify.dao;

import com.elnoren.core.database.TableDao;

/**
 * 通知缓存列表表。
 */
public class NoticeListDao extends TableDao {
	public static final String TABLE_NAME = "notice_list";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TO_NAMES_STR = "toNamesStr";
	public static final String COLUMN_LOGO = "logo";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_CREATER_PUID = "createrPuid";
	public static final String COLUMN_CREATER_NAME = "createrName";
	public static final String COLUMN_INSERT_TIME = "insertTime";
	public static final String COLUMN_SOURCE_TYPE = "sourceType";
	public static final String COLUMN_ID_CODE = "idCode";
	public static final String COLUMN_SEND_SIGN = "send_sign";
	public static final String COLUMN_TOP = "top";
	public static final String COLUMN_ISREAD = "isread";
	public static final String COLUMN_COUNT_READ = "count_read";
	public static final String COLUMN_COUNT_ALL = "count_all";
	public static final String COLUMN_FOLDER_ID = "folderId";
	public static final String COLUMN_LETTER_MODE = "letterMode";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY",
			COLUMN_TO_NAMES_STR + " TEXT",
			COLUMN_LOGO + " TEXT",
			COLUMN_TITLE + " TEXT",
			COLUMN_CONTENT + " TEXT",
			COLUMN_CREATER_PUID + " TEXT",
			COLUMN_CREATER_NAME + " TEXT",
			COLUMN_INSERT_TIME + " INTEGER",
			COLUMN_SOURCE_TYPE + " INTEGER",
			COLUMN_ID_CODE + " TEXT",
			COLUMN_SEND_SIGN + " INTEGER",
			COLUMN_TOP + " INTEGER",
			COLUMN_ISREAD + " INTEGER",
			COLUMN_COUNT_READ + " INTEGER",
			COLUMN_COUNT_ALL + " INTEGER",
			COLUMN_FOLDER_ID + " INTEGER",
			COLUMN_LETTER_MODE + " INTEGER"
		};
	}
}
