/*
 * Declares the conversation table to TableDao: its name and a column list holding one
 * auto-incrementing integer primary key, id.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.database.TableDao;

/**
 * 会话表。
 */
public class ConversationDao extends TableDao {
	public static final String TABLE_NAME = "conversation";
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
