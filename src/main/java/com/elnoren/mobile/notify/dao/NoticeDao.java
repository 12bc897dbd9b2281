/*
 * Caches inbox notices in the notice_list table and reads them back with keyset paging. saveAll
 * writes a server batch in one transaction, and update and delete each touch one row by id. Every
 * list method passes a WHERE fragment to query, which appends the page cursor, sorts by id
 * descending and caps the result at PAGE_SIZE rows. values and read are the two halves of one
 * column mapping, so a column added to one must also be added to the other and to NoticeListDao's
 * schema.
 */
package com.elnoren.mobile.notify.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.database.DatabaseDao;

import com.elnoren.mobile.notify.NoticeInfo;
import com.fanzhou.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox's notices as last loaded (the table of {@link NoticeListDao}), read back page by page (20 rows, newest first; the cursor
 * is the id of the previous page's last row) when the server cannot be reached.
 */
public class NoticeDao extends DatabaseDao {
    /**
     * Row limit passed to every query; a page shorter than this means no older rows matched.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Single shared instance, created lazily under the class lock in getInstance; the Context of
     * the first caller is the one kept.
     */
    private static NoticeDao instance;

    private NoticeDao(Context context) {
        super(context);
    }

    public static synchronized NoticeDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDao(context);
        }
        return instance;
    }

    public void saveAll(List<NoticeInfo> notices) {
        SQLiteDatabase db = databaseManager.getWritableDatabaseWithRetry();
        // replace deletes any row with the same id and inserts the new one, so a cached notice is
        // overwritten whole. endTransaction rolls back unless setTransactionSuccessful was
        // reached, so a failure mid-batch leaves the table as it was.
        db.beginTransaction();
        try {
            for (NoticeInfo notice : notices) {
                db.replace(NoticeListDao.TABLE_NAME, null, values(notice));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(NoticeInfo notice) {
        // Rewrites every mapped column of the row with this id; unlike saveAll, a notice that is
        // not cached yet changes nothing.
        databaseManager.getWritableDatabaseWithRetry().update(NoticeListDao.TABLE_NAME, values(notice), "id = ?",
                new String[]{"" + notice.getId()});
    }

    public void delete(String id) {
        databaseManager.getWritableDatabaseWithRetry().delete(NoticeListDao.TABLE_NAME, "id = ?", new String[]{id});
    }

    /** The root list: notices in no folder. */
    public List<NoticeInfo> getList(String lastId) {
        return query("folderId = 0", lastId);
    }

    public List<NoticeInfo> getSent(String lastId) {
        return query("send_sign = 1", lastId);
    }

    public List<NoticeInfo> search(String keyword, String sendSign, String lastId) {
        // The keyword is wrapped in % on both sides, so any title or content containing it
        // matches, and % or _ typed in the keyword act as LIKE wildcards. sendSign is bound as a
        // string, for example "1" for the sent side that getSent uses.
        return query("send_sign = ? AND (title LIKE ? OR content LIKE ?)", lastId,
                sendSign, "%" + keyword + "%", "%" + keyword + "%");
    }

    public List<NoticeInfo> getByFolder(String lastId, int folderId) {
        return query("folderId = ?", lastId, "" + folderId);
    }

    public List<NoticeInfo> getBySourceType(String lastId, int sourceType) {
        return query("sourceType = ?", lastId, "" + sourceType);
    }

    public List<NoticeInfo> getByReadState(String lastId, int isread) {
        // The read-state filter is applied to received notices only (send_sign 0).
        return query("isread = ? AND send_sign = 0", lastId, "" + isread);
    }

    /**
     * Parameters are collected in the same order as the ? marks: the caller's args first, then the
     * cursor id, which is why the id clause is appended last. For example, getByFolder("57", 3)
     * runs folderId = ? AND id < ? with ["3", "57"], ordered id DESC with limit 20. A null or
     * empty lastId asks for the first page.
     */
    private List<NoticeInfo> query(String where, String lastId, String... args) {
        List<String> params = new ArrayList<>();
        for (String arg : args) {
            params.add(arg);
        }
        if (!StringUtil.isEmpty(lastId)) {
            where += " AND id < ?";
            params.add(lastId);
        }
        List<NoticeInfo> list = new ArrayList<>();
        Cursor c = databaseManager.getWritableDatabaseWithRetry().query(NoticeListDao.TABLE_NAME, null, where,
                params.toArray(new String[0]), null, null, "id DESC", "" + PAGE_SIZE);
        // The cursor is closed in finally, so a failing read does not leave it open.
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The keys here must match NoticeListDao's column names and the names used in read exactly.
     */
    private static ContentValues values(NoticeInfo n) {
        ContentValues v = new ContentValues();
        v.put("id", n.getId());
        v.put("toNamesStr", n.getToNamesStr());
        v.put("logo", n.getLogo());
        v.put("title", n.getTitle());
        v.put("content", n.getContent());
        v.put("createrPuid", n.getCreaterPuid());
        v.put("createrName", n.getCreaterName());
        v.put("insertTime", n.getInsertTime());
        v.put("sourceType", n.getSourceType());
        v.put("idCode", n.getIdCode());
        v.put("send_sign", n.getSend_sign());
        v.put("top", n.getTop());
        v.put("isread", n.getIsread());
        v.put("count_read", n.getCount_read());
        v.put("count_all", n.getCount_all());
        v.put("folderId", n.getFolderId());
        v.put("letterMode", n.getLetterMode());
        return v;
    }

    /**
     * This is the inverse of values; each column is looked up by name, so the table's column order
     * does not matter.
     */
    private static NoticeInfo read(Cursor c) {
        NoticeInfo n = new NoticeInfo();
        n.setId(c.getInt(c.getColumnIndex("id")));
        n.setToNamesStr(c.getString(c.getColumnIndex("toNamesStr")));
        n.setLogo(c.getString(c.getColumnIndex("logo")));
        n.setTitle(c.getString(c.getColumnIndex("title")));
        n.setContent(c.getString(c.getColumnIndex("content")));
        n.setCreaterPuid(c.getString(c.getColumnIndex("createrPuid")));
        n.setCreaterName(c.getString(c.getColumnIndex("createrName")));
        n.setInsertTime(c.getLong(c.getColumnIndex("insertTime")));
        n.setSourceType(c.getInt(c.getColumnIndex("sourceType")));
        n.setIdCode(c.getString(c.getColumnIndex("idCode")));
        n.setSend_sign(c.getInt(c.getColumnIndex("send_sign")));
        n.setTop(c.getInt(c.getColumnIndex("top")));
        n.setIsread(c.getInt(c.getColumnIndex("isread")));
        n.setCount_read(c.getInt(c.getColumnIndex("count_read")));
        n.setCount_all(c.getInt(c.getColumnIndex("count_all")));
        n.setFolderId(c.getInt(c.getColumnIndex("folderId")));
        n.setLetterMode(c.getInt(c.getColumnIndex("letterMode")));
        return n;
    }
}
