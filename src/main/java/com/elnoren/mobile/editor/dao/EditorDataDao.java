/*
 * Maps EditorData to and from one row of editor_data in the note database, keyed by id. List
 * fields are stored as Gson JSON text and parsed back with TypeTokens. One instance is kept per
 * application context.
 */
package com.elnoren.mobile.editor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.dao.NoteDatabaseManager;
import com.fanzhou.common.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import static com.elnoren.mobile.editor.dao.EditorDao.*;

/**
 * Reads and writes editor data in the editor table (EditorDao) of the note database.
 */
public class EditorDataDao {
    private static EditorDataDao instance;
    private final Context context;

    private EditorDataDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EditorDataDao getInstance(Context context) {
        // A different application context replaces the cached instance; otherwise every caller
        // shares the same one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EditorDataDao(context);
        }
        return instance;
    }

    /**
     * The database is fetched on each call rather than held, so this class never keeps its own
     * handle.
     */
    private SQLiteDatabase db() {
        return NoteDatabaseManager.getInstance(context).getWritableDatabaseWithRetry();
    }

    public EditorData findById(String id) {
        // Selects every column for the id; because id is the primary key, at most one row matches.
        Cursor c = db().query(TABLE_NAME, null, COLUMN_ID + " = ?", new String[]{id}, null, null, null);
        try {
            // If no row exists for the id, the result is null, not an empty EditorData.
            if (!c.moveToFirst()) {
                return null;
            }
            EditorData data = new EditorData();
            // The id is taken from the argument rather than the cursor, because the query makes
            // them equal.
            data.setId(id);
            data.setTitle(c.getString(c.getColumnIndex(COLUMN_TITLE)));
            data.setContent(c.getString(c.getColumnIndex(COLUMN_CONTENT)));
            data.setDescribe(c.getString(c.getColumnIndex(COLUMN_DESCRIBE)));
            data.setNoteContent(c.getString(c.getColumnIndex(COLUMN_NOTE_CONTENT)));
            String imgs = c.getString(c.getColumnIndex(COLUMN_IMG_LIST));
            // A null column leaves imgList null, while a stored "[]" gives an empty list.
            if (imgs != null) {
                data.setImgList(GsonProvider.getGson().<ArrayList<String>>fromJson(imgs,
                        new TypeToken<ArrayList<String>>() {
                        }.getType()));
            }
            String attachments = c.getString(c.getColumnIndex(COLUMN_ATTACHMENT_LIST_STR));
            // A null column leaves the field null, and getAttachmentList then returns an empty
            // list instead.
            if (attachments != null) {
                ArrayList<Attachment> list = GsonProvider.getGson().fromJson(attachments,
                        new TypeToken<ArrayList<Attachment>>() {
                        }.getType());
                data.setAttachmentList(list);
            }
            return data;
        } finally {
            // Closed in finally, so the cursor is released on the early null return and on any
            // parse exception as well.
            c.close();
        }
    }

    public void save(EditorData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, data.getId());
        values.put(COLUMN_TITLE, data.getTitle());
        values.put(COLUMN_CONTENT, data.getContent());
        values.put(COLUMN_DESCRIBE, data.getDescribe());
        values.put(COLUMN_NOTE_CONTENT, data.getNoteContent());
        values.put(COLUMN_IMG_LIST, data.getImgList() == null ? null : GsonProvider.getGson().toJson(data.getImgList()));
        // getAttachmentList creates an empty list when none is set, so this column gets "[]"
        // rather than null for data without attachments.
        values.put(COLUMN_ATTACHMENT_LIST_STR, data.getAttachmentList() == null ? null
                : GsonProvider.getGson().toJson(data.getAttachmentList()));
        // CONFLICT_REPLACE on the id primary key makes this an upsert: saving an existing id
        // overwrites every column of the old row.
        db().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void close() {
        // The note database stays open for the other note tables.
    }
}
