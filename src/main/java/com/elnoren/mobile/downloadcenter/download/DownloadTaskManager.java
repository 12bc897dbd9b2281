/*
 * Keeps only each task's id and state in a single shared helper. getTasks rebuilds bare tasks from
 * the rows, and updateTask writes a task's current state back. The helper holds the application
 * context, so no screen is kept alive by it.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads kept across processes, in table {@code download_task} of {@code elnoren_download.db}.
 */
public class DownloadTaskManager extends SQLiteOpenHelper {
    public static final String DB_NAME = "elnoren_download.db";
    public static final String TABLE = "download_task";
    private static DownloadTaskManager instance;

    private DownloadTaskManager(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The state column holds an enum name, which getTasks turns back into a DownloadState with
        // valueOf.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, state TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<DownloadTask> getTasks() {
        List<DownloadTask> tasks = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "state"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Tasks come back with only an id and a state; the URL, folder and file name stay
                // null.
                DownloadTask task = new DownloadTask();
                task.setId(cursor.getString(0));
                // valueOf throws IllegalArgumentException on any text that is not a DownloadState
                // name. updateTask only ever writes name(), which keeps stored values readable.
                task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                tasks.add(task);
            }
        }
        return tasks;
    }

    public void updateTask(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("state", task.getDownloadState().name());
        // This is an update, not an insert: a task id with no row changes nothing, and a null
        // state throws on name().
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{task.getId()});
    }
}
