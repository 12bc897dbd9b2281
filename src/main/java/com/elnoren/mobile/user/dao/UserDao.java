/*
 * Describes the user table to TableDao: its name and a single text primary key, uid, so each user
 * id is stored once.
 */
package com.elnoren.mobile.user.dao;

import com.elnoren.core.database.TableDao;

/**
 * 用户表。
 */
public class UserDao extends TableDao {
	public static final String TABLE_NAME = "user";
	public static final String COLUMN_UID = "uid";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_UID + " TEXT PRIMARY KEY"
		};
	}
}
