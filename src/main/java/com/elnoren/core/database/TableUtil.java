package com.elnoren.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 建表、重建表和查询表结构的工具。
 */
public class TableUtil {

	/**
	 * 按 dao 的列定义建表（已存在时不动）。
	 * @param tableName 表名，可带双引号
	 */
	public static void createTable(SQLiteDatabase db, TableDao dao, String tableName) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		String[] columns = dao.getColumns();
		for (int i = 0; i < columns.length; i++) {
			// Table t with "id INTEGER PRIMARY KEY" and "name TEXT" gives CREATE TABLE IF NOT
			// EXISTS t (id INTEGER PRIMARY KEY, name TEXT); an existing table is left as it is,
			// even when its columns differ.
			sql.append(i == 0 ? "" : ", ").append(columns[i]);
		}
		db.execSQL(sql.append(")").toString());
	}

	/**
	 * 删除后按 dao 的列定义重建，表中的数据随之删除。
	 */
	public static void recreateTable(SQLiteDatabase db, TableDao dao, String tableName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		createTable(db, dao, tableName);
	}

	public static boolean tableExists(SQLiteDatabase db, String tableName) {
		// Compares the exact stored name, so the name must be given without the quotes that
		// createTable allows.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[]{tableName});
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 以 tablePrefix 开头的一族表（每个群一张）在升级时要重建：只要这族表里有一张存在就是。
	 */
	public static boolean needRebuild(SQLiteDatabase db, String tablePrefix) {
		// substr compares a literal prefix, unlike LIKE, so _ and % are not wildcards here; the
		// prefix "msg_", of length 4, matches a table named msg_1.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND substr(name, 1, ?) = ?",
				new String[]{String.valueOf(tablePrefix.length()), tablePrefix});
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	static List<String> getColumnNames(SQLiteDatabase db, String tableName) {
		List<String> names = new ArrayList<String>();
		// A table that does not exist gives no rows, and so an empty list.
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		try {
			int index = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				names.add(cursor.getString(index));
			}
		} finally {
			cursor.close();
		}
		return names;
	}

	static String columnName(String column) {
		// Trims and takes the first whitespace-separated word: "  name TEXT NOT NULL" gives name.
		return column.trim().split("\\s+")[0];
	}

	static String findColumn(String[] columns, String name) {
		for (String column : columns) {
			// An exact, case-sensitive comparison; the first matching definition wins, and null
			// means none matched.
			if (columnName(column).equals(name)) {
				return column;
			}
		}
		return null;
	}
}
