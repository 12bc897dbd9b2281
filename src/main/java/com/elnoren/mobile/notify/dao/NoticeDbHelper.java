package com.elnoren.mobile.notify.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notice database: cached notices and folders of the inbox, and the local drafts.
 */
class NoticeDbHelper extends SQLiteOpenHelper {
    private static NoticeDbHelper instance;

    static final String NOTICE_COLUMNS = "id INTEGER PRIMARY KEY, toNamesStr TEXT, logo TEXT, title TEXT, "
            + "content TEXT, createrPuid TEXT, createrName TEXT, insertTime INTEGER, sourceType INTEGER, "
            + "idCode TEXT, send_sign INTEGER, top INTEGER, isread INTEGER, count_read INTEGER, "
            + "count_all INTEGER, folderId INTEGER, letterMode INTEGER";

    private NoticeDbHelper(Context context) {
        super(context, "elnoren_notice.db", null, 1);
    }

    static synchronized NoticeDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notice_cache (" + NOTICE_COLUMNS + ")");
        db.execSQL("CREATE TABLE notice_folder (id INTEGER PRIMARY KEY, uuid TEXT, folderName TEXT, "
                + "noticeCount INTEGER, noReadCount INTEGER, top INTEGER, sort_order INTEGER)");
        db.execSQL("CREATE TABLE notice_draft (uu_id TEXT PRIMARY KEY, sourceType INTEGER, title TEXT, "
                + "content TEXT, toNamesStr TEXT, insertTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
