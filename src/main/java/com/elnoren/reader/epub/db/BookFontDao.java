/*
 * Keeps one SQLite table of font records, reached through a single lazily created instance.
 * saveFont writes a row keyed by objectId, replacing any row with the same key, and findFont reads
 * it back into a BookFont, or null when no row matches.
 */
package com.elnoren.reader.epub.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.reader.epub.BookFont;

/** The fonts downloaded to this device, by objectId. */
public class BookFontDao extends SQLiteOpenHelper {
    private static BookFontDao instance;

    private BookFontDao(Context context) {
        super(context, "reader_fonts.db", null, 1);
    }

    /**
     * synchronized, so two threads cannot both see null and build two helpers. The helper keeps
     * the application context rather than the one passed in, so it can outlive any Activity given
     * here.
     */
    public static synchronized BookFontDao getInstance(Context context) {
        if (instance == null) {
            instance = new BookFontDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // objectId is the primary key, which is what saveFont's conflict rule works against.
        db.execSQL("create table fonts (objectId text primary key, name text, suffix text, fileSize integer, fontPath text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public BookFont findFont(String objectId) {
        try (Cursor c = getReadableDatabase().query("fonts", null, "objectId=?", new String[]{objectId}, null, null, null)) {
            // An id with no row gives null; try-with-resources closes the cursor on both paths.
            if (!c.moveToFirst()) {
                return null;
            }
            return new BookFont(c.getString(c.getColumnIndex("name")), objectId, c.getString(c.getColumnIndex("suffix")),
                    c.getLong(c.getColumnIndex("fileSize")), c.getString(c.getColumnIndex("fontPath")));
        }
    }

    public void saveFont(BookFont font) {
        ContentValues values = new ContentValues();
        values.put("objectId", font.getObjectId());
        values.put("name", font.getName());
        values.put("suffix", font.getSuffix());
        values.put("fileSize", font.getFileSize());
        values.put("fontPath", font.getFontPath());
        // CONFLICT_REPLACE removes any old row with this objectId before inserting, so saving the
        // same font twice leaves one record that holds the newer values.
        getWritableDatabase().insertWithOnConflict("fonts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
