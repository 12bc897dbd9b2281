/*
 * Table definition for unread group messages with only an auto-increment id column; TABLE_NAME is
 * the shared base of the table names.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.database.TableDao;

/**
 * 群组未读消息表，每个群一张，表名以 groupUnreadMessage 开头。
 */
public class GroupUnreadMessageDao extends TableDao {
	public static final String TABLE_NAME = "groupUnreadMessage";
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
