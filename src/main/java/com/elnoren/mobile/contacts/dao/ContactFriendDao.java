/*
 * Names the friend table "contact_friend" and its columns for the TableDao base.
 */
package com.elnoren.mobile.contacts.dao;

import com.elnoren.core.database.TableDao;

/**
 * 好友表。
 */
public class ContactFriendDao extends TableDao {
	public static final String TABLE_NAME = "contact_friend";
	public static final String COLUMN_ID = "id";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		// A single column: the autoincrementing integer primary key id.
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
		};
	}
}
