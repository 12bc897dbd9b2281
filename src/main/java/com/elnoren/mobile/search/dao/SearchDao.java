/*
 * Describes the search history table to TableDao: its name and a single auto-incrementing integer
 * id column.
 */
package com.elnoren.mobile.search.dao;

import com.elnoren.core.database.TableDao;

/**
 * 搜索记录表。
 */
public class SearchDao extends TableDao {
	public static final String TABLE_NAME = "search_history";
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
