/*
 * Describes the unit table to TableDao: its name and a single text primary key, fid, so each unit
 * id is stored once.
 */
package com.elnoren.mobile.unit.dao;

import com.elnoren.core.database.TableDao;

/**
 * 单位表。
 */
public class UnitDao extends TableDao {
	public static final String TABLE_NAME = "unit";
	public static final String COLUMN_FID = "fid";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_FID + " TEXT PRIMARY KEY"
		};
	}
}
