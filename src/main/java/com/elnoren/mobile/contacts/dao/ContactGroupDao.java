/*
 * Names the table "contact_group" and its columns for the TableDao base.
 */
package com.elnoren.mobile.contacts.dao;

import com.elnoren.core.database.TableDao;

/**
 * 联系人分组表。
 */
public class ContactGroupDao extends TableDao {
	public static final String TABLE_NAME = "contact_group";
	public static final String COLUMN_ID = "id";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		// Its only column is id, an autoincrementing integer primary key.
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
		};
	}
}
