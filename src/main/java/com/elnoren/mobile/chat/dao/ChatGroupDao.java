/*
 * Declares the chat_group table to TableDao: its name and a column list holding one
 * auto-incrementing integer primary key, id.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.database.TableDao;

/**
 * 聊天群组表。
 */
public class ChatGroupDao extends TableDao {
	public static final String TABLE_NAME = "chat_group";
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
