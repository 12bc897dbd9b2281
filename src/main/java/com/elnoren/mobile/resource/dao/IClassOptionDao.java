/*
 * SQLite store of recorder log rows, each holding a user id, a batch uniqueId, an insert time and
 * the log text. insert adds one row, getUniqueIds lists the batches present, query reads one
 * user's rows of a batch, and delete removes those same rows. All methods go through the
 * DatabaseDao's databaseManager.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.database.DatabaseDao;
import com.elnoren.mobile.fanya.model.IClassOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The micro-course recorder's logs waiting for upload, by user and batch (unique id).
 */
public class IClassOptionDao extends DatabaseDao {
    private static final String TABLE = "iclass_option";

    public IClassOptionDao(Context context) {
        super(context);
        // Runs on every construction; IF NOT EXISTS makes repeated runs harmless, but it never
        // changes the columns of a table that already exists.
        databaseManager.getWritableDatabaseWithRetry().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, uniqueId TEXT, insertTime INTEGER, logData TEXT)");
    }

    public void insert(IClassOption option) {
        ContentValues values = new ContentValues();
        values.put("userId", option.getUserId());
        values.put("uniqueId", option.getUniqueId());
        // insertTime is stored as given and drives both batch order and row order, so callers must
        // supply a meaningful value.
        values.put("insertTime", option.getInsertTime());
        values.put("logData", option.getLogData());
        databaseManager.getWritableDatabaseWithRetry().insert(TABLE, null, values);
    }

    /** The batches that still have logs, oldest first. */
    public List<String> getUniqueIds() {
        List<String> ids = new ArrayList<>();
        SQLiteDatabase db = databaseManager.getReadableDatabaseWithRetry();
        // Not filtered by user, so batches of every account appear. They are ordered by each
        // batch's earliest insertTime, so rows a@5, b@3, a@1 give [a, b].
        try (Cursor cursor = db.rawQuery("SELECT uniqueId FROM " + TABLE + " GROUP BY uniqueId ORDER BY MIN(insertTime)", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    public List<IClassOption> query(String puid, String uniqueId) {
        List<IClassOption> logs = new ArrayList<>();
        SQLiteDatabase db = databaseManager.getReadableDatabaseWithRetry();
        // Rows come back in ascending insertTime; an unknown user or batch yields an empty list.
        try (Cursor cursor = db.query(TABLE, new String[]{"userId", "uniqueId", "insertTime", "logData"},
                "userId = ? AND uniqueId = ?", new String[]{puid, uniqueId}, null, null, "insertTime")) {
            while (cursor.moveToNext()) {
                IClassOption option = new IClassOption();
                option.setUserId(cursor.getString(0));
                option.setUniqueId(cursor.getString(1));
                option.setInsertTime(cursor.getLong(2));
                option.setLogData(cursor.getString(3));
                logs.add(option);
            }
        }
        return logs;
    }

    public void delete(String puid, String uniqueId) {
        // Removes only that user's rows of the batch; another user's rows under the same uniqueId
        // stay.
        databaseManager.getWritableDatabaseWithRetry().delete(TABLE, "userId = ? AND uniqueId = ?", new String[]{puid, uniqueId});
    }
}
