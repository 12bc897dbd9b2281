/*
 * Stores one row per note picture in the note_image table, keyed by code and also looked up by
 * image address or local path. Every read and write goes through the shared note database from
 * NoteDatabaseManager, using the application context kept by the singleton. The three finders
 * share one query helper that turns the first matching row into a NoteImage. update writes a whole
 * row, so a later write for the same code replaces the earlier one.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.database.TableDao;
import com.elnoren.mobile.note.NoteImage;

/**
 * 笔记图片表。
 */
public class NoteImageDao extends TableDao {
	/**
	 * Shared instance; getInstance replaces it whenever it was built for a different application
	 * context.
	 */
	private static NoteImageDao instance;
	private Context context;

	public static final String TABLE_NAME = "note_image";
	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_LOCAL_PATH = "localPath";
	public static final String COLUMN_IMG_URL = "imgUrl";
	public static final String COLUMN_WIDTH = "width";
	public static final String COLUMN_HEIGHT = "height";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_CODE + " TEXT PRIMARY KEY",
			COLUMN_LOCAL_PATH + " TEXT",
			COLUMN_IMG_URL + " TEXT",
			COLUMN_WIDTH + " INTEGER",
			COLUMN_HEIGHT + " INTEGER"
		};
	}

	public static synchronized NoteImageDao getInstance(Context context) {
		// The application context is compared by identity, so callers passing any Activity of the
		// same app get the same instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new NoteImageDao();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public NoteImage findByCode(String code) {
		return findBy(COLUMN_CODE, code);
	}

	public NoteImage findByImageUrl(String imgUrl) {
		return findBy(COLUMN_IMG_URL, imgUrl);
	}

	public NoteImage findByLocalPath(String localPath) {
		return findBy(COLUMN_LOCAL_PATH, localPath);
	}

	private NoteImage findBy(String column, String value) {
		// A null value would not bind to the "= ?" argument, so it returns null without running a
		// query.
		if (value == null) {
			return null;
		}
		Cursor c = NoteDatabaseManager.getInstance(context).getWritableDatabaseWithRetry()
				.query(TABLE_NAME, null, column + " = ?", new String[]{value}, null, null, null);
		try {
			// Only the first matching row is read; a URL or path shared by several rows gives
			// whichever row SQLite returns first.
			if (!c.moveToFirst()) {
				return null;
			}
			NoteImage image = new NoteImage();
			image.setCode(c.getString(c.getColumnIndex(COLUMN_CODE)));
			image.setLocalPath(c.getString(c.getColumnIndex(COLUMN_LOCAL_PATH)));
			image.setImgUrl(c.getString(c.getColumnIndex(COLUMN_IMG_URL)));
			// getInt on a NULL width or height yields 0, so a row saved without sizes reads back
			// as 0 by 0.
			image.setWidth(c.getInt(c.getColumnIndex(COLUMN_WIDTH)));
			image.setHeight(c.getInt(c.getColumnIndex(COLUMN_HEIGHT)));
			return image;
		} finally {
			c.close();
		}
	}

	/**
	 * Writes the image's row (inserted when there is none).
	 */
	public void update(NoteImage image) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CODE, image.getCode());
		values.put(COLUMN_LOCAL_PATH, image.getLocalPath());
		values.put(COLUMN_IMG_URL, image.getImgUrl());
		values.put(COLUMN_WIDTH, image.getWidth());
		values.put(COLUMN_HEIGHT, image.getHeight());
		// code is the primary key, so CONFLICT_REPLACE deletes any row with the same code and
		// inserts this one with every column taken from the image.
		NoteDatabaseManager.getInstance(context).getWritableDatabaseWithRetry()
				.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
