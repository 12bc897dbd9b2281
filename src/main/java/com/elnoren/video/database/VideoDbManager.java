/*
 * A process-wide SQLite helper for the cached-video table. getInstance creates one instance lazily
 * under a lock, and every later call reuses it.
 */
package com.elnoren.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cached videos, in table {@code video} of {@code elnoren_video.db}, one row per video id.
 */
public class VideoDbManager extends SQLiteOpenHelper {
    public static final String DB_NAME = "elnoren_video.db";
    public static final String TABLE = "video";
    private static VideoDbManager instance;

    private VideoDbManager(Context context) {
        // Holding the application context keeps the singleton from holding on to an Activity.
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized VideoDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDbManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a second row with the same id is rejected.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteVideo(String id) {
        // id is bound as an argument, not pasted into the SQL; an unknown id deletes nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }
}
