/*
 * Stores notice drafts in the notice_draft table through one shared instance. saveDraft writes a
 * whole row keyed by uu_id, and the delete methods remove rows by uu_id, by sourceType or all at
 * once. getAll and searchDrafts both go through query, which rebuilds NoticeInfo objects from the
 * stored columns.
 */
package com.elnoren.mobile.notify.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.database.DatabaseDao;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Notices saved on this device and not sent (status -1), newest first.
 */
public class NoticeDraftStore extends DatabaseDao {
    private static NoticeDraftStore instance;

    private NoticeDraftStore(Context context) {
        super(context);
    }

    public static synchronized NoticeDraftStore getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDraftStore(context);
        }
        return instance;
    }

    /** Saves {@code draft}, giving it a uu_id when it has none. */
    public void saveDraft(NoticeInfo draft) {
        // The id is written back onto the object, so saving the same object again replaces its row
        // instead of adding a second draft.
        if (draft.getUu_id() == null) {
            draft.setUu_id(UUID.randomUUID().toString());
        }
        ContentValues v = new ContentValues();
        v.put("uu_id", draft.getUu_id());
        v.put("sourceType", draft.getSourceType());
        v.put("title", draft.getTitle());
        v.put("content", draft.getContent());
        v.put("toNamesStr", draft.getToNamesStr());
        v.put("receiverJson", draft.getReceiverJson());
        // The time is reset on every save, so an edited draft moves to the top of the newest-first
        // list.
        v.put("insertTime", System.currentTimeMillis());
        databaseManager.getWritableDatabaseWithRetry().replace(NoticeDraftDao.TABLE_NAME, null, v);
    }

    public List<NoticeInfo> getAll() {
        return query(null);
    }

    public List<NoticeInfo> searchDrafts(String keyword) {
        // Matches drafts whose title or content contains keyword anywhere.
        return query("%" + keyword + "%");
    }

    public void deleteDraft(String uuId) {
        databaseManager.getWritableDatabaseWithRetry().delete(NoticeDraftDao.TABLE_NAME, "uu_id = ?", new String[]{uuId});
    }

    public void deleteBySourceType(String sourceType) {
        databaseManager.getWritableDatabaseWithRetry().delete(NoticeDraftDao.TABLE_NAME, "sourceType = ?", new String[]{sourceType});
    }

    public void clearDrafts() {
        databaseManager.getWritableDatabaseWithRetry().delete(NoticeDraftDao.TABLE_NAME, null, null);
    }

    private List<NoticeInfo> query(String like) {
        List<NoticeInfo> list = new ArrayList<>();
        // A null pattern means no WHERE clause and no arguments, which returns all drafts.
        // Otherwise the same pattern is bound to both LIKE marks.
        Cursor c = databaseManager.getWritableDatabaseWithRetry().query(NoticeDraftDao.TABLE_NAME, null,
                like == null ? null : "title LIKE ? OR content LIKE ?",
                like == null ? null : new String[]{like, like}, null, null, "insertTime DESC");
        try {
            while (c.moveToNext()) {
                NoticeInfo n = new NoticeInfo();
                n.setUu_id(c.getString(c.getColumnIndex("uu_id")));
                n.setSourceType(c.getInt(c.getColumnIndex("sourceType")));
                n.setTitle(c.getString(c.getColumnIndex("title")));
                n.setContent(c.getString(c.getColumnIndex("content")));
                n.setToNamesStr(c.getString(c.getColumnIndex("toNamesStr")));
                n.setReceiverJson(c.getString(c.getColumnIndex("receiverJson")));
                n.setInsertTime(c.getLong(c.getColumnIndex("insertTime")));
                // status is not a stored column; every row read back is given -1, the draft status
                // the class comment names.
                n.setStatus(-1);
                list.add(n);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
