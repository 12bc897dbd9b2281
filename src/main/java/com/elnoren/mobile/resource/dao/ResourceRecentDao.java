/*
 * Keeps each user's recently used resources in one SQLite table and reads them back as ResourceLog
 * objects. A single instance per application context fetches the app's database from
 * DatabaseManager on each call. Every list read goes through the private query helper, which maps
 * rows to ResourceLog by column name. There is no update, so the only way to change a stored
 * record here is deleteLog followed by insertLog, with its place taken first from
 * getMaxOrderNumber or getMinOrderNumber.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.database.TableDao;
import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用资源表: one row per user and resource (cataid + key). A larger orderNumber is more
 * recent; pinning gives the smallest.
 */
public class ResourceRecentDao extends TableDao {
	public static final String TABLE_NAME = "resource_recent";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_CATAID = "cataid";
	public static final String COLUMN_KEY = "resKey";
	public static final String COLUMN_RESOURCE_JSON = "resourceJson";
	public static final String COLUMN_TOP_SIGN = "topSign";
	public static final String COLUMN_ORDER_NUMBER = "orderNumber";
	public static final String COLUMN_RECORD_COUNT = "recordCount";
	public static final String COLUMN_UPDATE_TIME = "updateTime";

	/**
	 * Shared instance, replaced by getInstance when the application context differs and cleared by
	 * close.
	 */
	private static ResourceRecentDao instance;
	private Context context;

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
			COLUMN_USER_ID + " TEXT",
			COLUMN_CATAID + " TEXT",
			COLUMN_KEY + " TEXT",
			COLUMN_RESOURCE_JSON + " TEXT",
			COLUMN_TOP_SIGN + " INTEGER",
			COLUMN_ORDER_NUMBER + " INTEGER",
			COLUMN_RECORD_COUNT + " INTEGER",
			COLUMN_UPDATE_TIME + " INTEGER"
		};
	}

	public static synchronized ResourceRecentDao getInstance(Context context) {
		// A new instance is built on first use, after close, or when a different application
		// context is passed; otherwise the same one is reused. Only the application context is
		// kept, never an activity.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ResourceRecentDao();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * The database is fetched on every call and is never stored or closed here.
	 */
	private SQLiteDatabase db() {
		return DatabaseManager.getInstance(context).getWritableDatabaseWithRetry();
	}

	/**
	 * All three of user, cataid and key must match. Null means there is no record, and when
	 * several rows match, the first row returned wins.
	 */
	public ResourceLog getLog(String uid, String cataid, String key) {
		List<ResourceLog> logs = query(COLUMN_USER_ID + " = ? AND " + COLUMN_CATAID + " = ? AND " + COLUMN_KEY + " = ?",
				new String[]{uid, cataid, key}, null, null);
		return logs.isEmpty() ? null : logs.get(0);
	}

	/**
	 * One past the user's largest order number: the most recent place.
	 */
	public int getMaxOrderNumber(String uid) {
		// Example: order numbers 3, 5 and 7 give 8, which sorts first in the DESC lists.
		return orderNumber("MAX", uid) + 1;
	}

	/**
	 * One below the user's smallest order number: the first pinned place.
	 */
	public int getMinOrderNumber(String uid) {
		// Example: order numbers 3, 5 and 7 give 2, and each new pin goes lower still.
		return orderNumber("MIN", uid) - 1;
	}

	/**
	 * function is pasted into the SQL text, so it is only ever MAX or MIN; uid is bound as an
	 * argument.
	 */
	private int orderNumber(String function, String uid) {
		Cursor c = db().rawQuery("SELECT " + function + "(" + COLUMN_ORDER_NUMBER + ") FROM " + TABLE_NAME
				+ " WHERE " + COLUMN_USER_ID + " = ?", new String[]{uid});
		try {
			// An aggregate without GROUP BY yields one row even for a user with no records, and
			// that row's value is then NULL.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void deleteLog(String uid, String cataid, String key) {
		db().delete(TABLE_NAME, COLUMN_USER_ID + " = ? AND " + COLUMN_CATAID + " = ? AND " + COLUMN_KEY + " = ?",
				new String[]{uid, cataid, key});
	}

	/**
	 * Always adds a row; nothing checks for an existing one with the same user, cataid and key.
	 */
	public void insertLog(ResourceLog log) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_ID, log.getUserId());
		values.put(COLUMN_CATAID, log.getCataid());
		values.put(COLUMN_KEY, log.getKey());
		values.put(COLUMN_RESOURCE_JSON, log.getResourceJson());
		values.put(COLUMN_TOP_SIGN, log.getTopSign());
		values.put(COLUMN_ORDER_NUMBER, log.getOrderNumber());
		values.put(COLUMN_RECORD_COUNT, log.getRecordCount());
		values.put(COLUMN_UPDATE_TIME, log.getUpdateTime());
		db().insert(TABLE_NAME, null, values);
	}

	/**
	 * The user's pinned records, the last pinned first.
	 */
	public List<ResourceLog> getTopLogsByUid(String uid) {
		// Any nonzero topSign counts as pinned, and ascending order puts the lowest, latest pin
		// first.
		return query(COLUMN_USER_ID + " = ? AND " + COLUMN_TOP_SIGN + " != 0", new String[]{uid},
				COLUMN_ORDER_NUMBER + " ASC", null);
	}

	/**
	 * The user's most recent records, up to max.
	 */
	public List<ResourceLog> getRecentLogsByUid(String uid, int max) {
		return query(COLUMN_USER_ID + " = ?", new String[]{uid}, COLUMN_ORDER_NUMBER + " DESC", String.valueOf(max));
	}

	public List<ResourceLog> getLogsByUid(String uid) {
		return query(COLUMN_USER_ID + " = ?", new String[]{uid}, COLUMN_ORDER_NUMBER + " DESC", null);
	}

	public List<ResourceLog> getAllLogs() {
		return query(null, null, COLUMN_ORDER_NUMBER + " DESC", null);
	}

	/**
	 * LIMIT 1 reads at most one row, from any user.
	 */
	public boolean hasRecords() {
		return !query(null, null, null, "1").isEmpty();
	}

	public void clearRecords() {
		db().delete(TABLE_NAME, null, null);
	}

	/**
	 * The database stays open for the app's other tables; this lets go of this DAO.
	 */
	public void close() {
		// Takes the same lock as the static synchronized getInstance, so the two cannot
		// interleave; the next getInstance then builds a new DAO.
		synchronized (ResourceRecentDao.class) {
			instance = null;
		}
	}

	/**
	 * A null selection, orderBy or limit means none, and null columns select every column. The
	 * cursor is closed in finally even if reading a row throws.
	 */
	private List<ResourceLog> query(String selection, String[] args, String orderBy, String limit) {
		List<ResourceLog> logs = new ArrayList<>();
		Cursor c = db().query(TABLE_NAME, null, selection, args, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				ResourceLog log = new ResourceLog();
				log.setUserId(c.getString(c.getColumnIndex(COLUMN_USER_ID)));
				log.setCataid(c.getString(c.getColumnIndex(COLUMN_CATAID)));
				log.setKey(c.getString(c.getColumnIndex(COLUMN_KEY)));
				log.setResourceJson(c.getString(c.getColumnIndex(COLUMN_RESOURCE_JSON)));
				log.setTopSign(c.getInt(c.getColumnIndex(COLUMN_TOP_SIGN)));
				log.setOrderNumber(c.getInt(c.getColumnIndex(COLUMN_ORDER_NUMBER)));
				log.setRecordCount(c.getInt(c.getColumnIndex(COLUMN_RECORD_COUNT)));
				log.setUpdateTime(c.getLong(c.getColumnIndex(COLUMN_UPDATE_TIME)));
				logs.add(log);
			}
		} finally {
			c.close();
		}
		return logs;
	}
}
