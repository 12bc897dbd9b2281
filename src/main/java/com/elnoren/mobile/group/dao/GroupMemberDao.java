/*
 * Table definition for group members: its name plus a single auto-increment integer id column,
 * handed to TableDao.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.database.TableDao;

/**
 * 群组成员表。
 */
public class GroupMemberDao extends TableDao {
	public static final String TABLE_NAME = "group_member";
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
