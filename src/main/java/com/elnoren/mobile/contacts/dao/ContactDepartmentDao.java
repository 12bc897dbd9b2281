/*
 * Names the table "contact_department" and its columns for the TableDao base class.
 */
package com.elnoren.mobile.contacts.dao;

import com.elnoren.core.database.TableDao;

/**
 * 联系人部门表。
 */
public class ContactDepartmentDao extends TableDao {
	public static final String TABLE_NAME = "contact_department";
	public static final String COLUMN_ID = "id";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		// One column only: an autoincrementing integer primary key named id.
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
		};
	}
}
