package com.elnoren.mobile.note.dao;

import com.elnoren.core.database.TableDao;

/**
 * 笔记图片表。
 */
public class NoteImageDao extends TableDao {
	public static final String TABLE_NAME = "note_image";
	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_LOCAL_PATH = "localPath";
	public static final String COLUMN_IMG_URL = "imgUrl";
	public static final String COLUMN_WIDTH = "width";
	public static final String COLUMN_HEIGHT = "height";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_CODE + " TEXT PRIMARY KEY",
			COLUMN_LOCAL_PATH + " TEXT",
			COLUMN_IMG_URL + " TEXT",
			COLUMN_WIDTH + " INTEGER",
			COLUMN_HEIGHT + " INTEGER"
		};
	}
}
