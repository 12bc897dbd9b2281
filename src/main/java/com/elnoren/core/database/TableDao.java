/*
 * Describes one table by its name and column definitions and upgrades an existing table in place.
 * TableUtil reads the current columns and matches them to the definitions by name.
 */
package com.elnoren.core.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 一张表的定义：表名和列。DatabaseManager 通过反射创建子类，所以子类需要公有的无参构造方法。
 */
public abstract class TableDao extends BaseDao {

	/**
	 * @return 表名
	 */
	public abstract String getTableName();

	/**
	 * @return 列定义，如 "id INTEGER PRIMARY KEY"，第一个词是列名
	 */
	public abstract String[] getColumns();

	/**
	 * 升级表：补上新加的列。已有的列不再定义、或新列是键时返回 false，由调用者重建这张表。
	 * @return 表保留下来时为 true
	 */
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		String tableName = getTableName();
		List<String> existing = TableUtil.getColumnNames(db, tableName);
		String[] columns = getColumns();
		// A column that exists but is no longer defined cannot be dropped with ALTER TABLE, so the
		// table is given up.
		for (String name : existing) {
			if (TableUtil.findColumn(columns, name) == null) {
				return false;
			}
		}
		for (String column : columns) {
			if (!existing.contains(TableUtil.columnName(column))) {
				String upper = column.toUpperCase();
				// SQLite's ADD COLUMN refuses PRIMARY KEY and UNIQUE columns. Columns added
				// earlier in this loop stay added.
				if (upper.contains("PRIMARY KEY") || upper.contains("UNIQUE")) {
					return false;
				}
				// With existing columns id and name and the definitions id, name and "age
				// INTEGER", only age is added and the result is true.
				db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column);
			}
		}
		return true;
	}
}
