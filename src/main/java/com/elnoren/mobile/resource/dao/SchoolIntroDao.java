/*
 * Names the school_intro table and declares its only column, an auto-incrementing integer primary
 * key id, for TableDao.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.database.TableDao;

/**
 * 学校简介缓存表。
 */
public class SchoolIntroDao extends TableDao {
	public static final String TABLE_NAME = "school_intro";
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
