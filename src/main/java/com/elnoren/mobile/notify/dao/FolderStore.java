/*
 * Stores notice folders in NoticeFolderDao's table through a single shared instance. saveAll
 * replaces the whole table and records each folder's list position in a sort_order column, and
 * getAll reads the rows back in that order. update and delete each change one row matched by id.
 * The Folders order field is neither written nor read.
 */
package com.elnoren.mobile.notify.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.database.DatabaseDao;

import com.elnoren.mobile.notify.bean.Folders;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox's folders as last loaded; saving a new set replaces the old one.
 */
public class FolderStore extends DatabaseDao {
    private static FolderStore instance;

    private FolderStore(Context context) {
        super(context);
    }

    /**
     * synchronized, so concurrent first calls still create only one instance; later calls ignore
     * their context.
     */
    public static synchronized FolderStore getInstance(Context context) {
        if (instance == null) {
            instance = new FolderStore(context);
        }
        return instance;
    }

    public void saveAll(List<Folders> folders) {
        SQLiteDatabase db = databaseManager.getWritableDatabaseWithRetry();
        // The delete and the inserts commit together: if any step throws, endTransaction runs
        // without success and the old set stays.
        db.beginTransaction();
        try {
            // With an empty list this leaves the table empty.
            db.delete(NoticeFolderDao.TABLE_NAME, null, null);
            for (int i = 0; i < folders.size(); i++) {
                ContentValues v = values(folders.get(i));
                // List position becomes sort_order, so folders [A, B, C] get 0, 1 and 2.
                v.put("sort_order", i);
                db.insert(NoticeFolderDao.TABLE_NAME, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The folders in the order they were saved. */
    public List<Folders> getAll() {
        List<Folders> list = new ArrayList<>();
        Cursor c = databaseManager.getWritableDatabaseWithRetry().query(NoticeFolderDao.TABLE_NAME, null, null, null, null, null, "sort_order");
        try {
            while (c.moveToNext()) {
                Folders f = new Folders();
                // Columns are looked up by name; sort_order is not copied into the bean.
                f.setId(c.getInt(c.getColumnIndex("id")));
                f.setUuid(c.getString(c.getColumnIndex("uuid")));
                f.setFolderName(c.getString(c.getColumnIndex("folderName")));
                f.setNoticeCount(c.getInt(c.getColumnIndex("noticeCount")));
                f.setNoReadCount(c.getInt(c.getColumnIndex("noReadCount")));
                f.setTop(c.getInt(c.getColumnIndex("top")));
                list.add(f);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            c.close();
        }
        return list;
    }

    public void update(Folders folder) {
        // values() leaves out sort_order, so an updated folder keeps its position.
        databaseManager.getWritableDatabaseWithRetry().update(NoticeFolderDao.TABLE_NAME, values(folder), "id = ?",
                new String[]{"" + folder.getId()});
    }

    public void delete(String id) {
        databaseManager.getWritableDatabaseWithRetry().delete(NoticeFolderDao.TABLE_NAME, "id = ?", new String[]{id});
    }

    private static ContentValues values(Folders f) {
        ContentValues v = new ContentValues();
        v.put("id", f.getId());
        v.put("uuid", f.getUuid());
        v.put("folderName", f.getFolderName());
        v.put("noticeCount", f.getNoticeCount());
        v.put("noReadCount", f.getNoReadCount());
        v.put("top", f.getTop());
        return v;
    }
}
