/*
 * Records the download status of each chapter, per package key, in its own SQLite file. save
 * writes one chapter's status, and getChapterItems reads all of a package's chapters back. One
 * shared helper holds the application context.
 */
package com.elnoren.mobile.downloadspecial.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters downloaded of each subject package (by the package's key), in their own database.
 */
public class ChapterDownloadInfoDao extends SQLiteOpenHelper {
    private static ChapterDownloadInfoDao instance;

    private ChapterDownloadInfoDao(Context context) {
        super(context.getApplicationContext(), "chapter_download.db", null, 1);
    }

    public static synchronized ChapterDownloadInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChapterDownloadInfoDao(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key makes each package-and-chapter pair a single row, which save relies
        // on.
        db.execSQL("create table t_chapter_download (package_key text, chapter_id integer, status integer,"
                + " primary key (package_key, chapter_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<SpecialForChapterItem> getChapterItems(String key) {
        List<SpecialForChapterItem> items = new ArrayList<>();
        // Sorted by chapter id; a key with no rows gives an empty list.
        try (Cursor c = getReadableDatabase().query("t_chapter_download", new String[]{"chapter_id", "status"},
                "package_key=?", new String[]{key}, null, null, "chapter_id")) {
            while (c.moveToNext()) {
                items.add(new SpecialForChapterItem(c.getInt(0), c.getInt(1)));
            }
        }
        return items;
    }

    public void save(String key, int chapterId, int status) {
        ContentValues values = new ContentValues();
        values.put("package_key", key);
        values.put("chapter_id", chapterId);
        values.put("status", status);
        // CONFLICT_REPLACE turns this into an upsert. Saving status 0 and then 1 for the same
        // chapter leaves one row with status 1, and saving 0 again resets it.
        getWritableDatabase().insertWithOnConflict("t_chapter_download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
