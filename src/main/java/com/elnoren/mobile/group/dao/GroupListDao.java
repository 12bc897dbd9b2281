/*
 * Table definition for the group list: its name plus a single auto-increment integer id column,
 * handed to TableDao.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.database.TableDao;

/**
 * 群组列表表。
 */
public class GroupListDao extends TableDao {
	public static final String TABLE_NAME = "group_list";
	public static final String COLUMN_ID = "id";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		// Each entry is a column name followed by its SQL type and constraints.
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
		};
	}
}
