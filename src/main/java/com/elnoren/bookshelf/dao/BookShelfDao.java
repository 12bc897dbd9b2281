/*
 * Implements ShelfDao through the content resolver on the books URI rather than through the
 * database directly. Books are looked up and updated by ssid, and save becomes either an update or
 * an insert.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.dao.RowMapper;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;

import static com.elnoren.dao.SqliteShelfDao.BOOK_INFO_MAPPER;

/**
 * The shelf: the books table of {@link BooksProviderMgr}.
 */
public class BookShelfDao implements ShelfDao {
    private static final Uri BOOKS_URI = Uri.parse("content://" + AppConstants.AUTHORITY + "/books");

    private final ContentResolver resolver;

    public BookShelfDao(Context context) {
        resolver = context.getContentResolver();
    }

    @Override
    public boolean isExist(String ssid) {
        // A book exists when get finds a row and the mapper gives a non-null result for it.
        return get(ssid, BOOK_INFO_MAPPER) != null;
    }

    @Override
    public <T> T get(String ssid, RowMapper<T> mapper) {
        try (Cursor c = resolver.query(BOOKS_URI, null, "ssid=?", new String[]{ssid}, null)) {
            // Only the first matching row is mapped; a null cursor or no match gives null, and the
            // cursor is closed either way.
            return c != null && c.moveToFirst() ? mapper.mapRow(c) : null;
        }
    }

    @Override
    public void updateCompletedFlag(String ssid, int flag) {
        ContentValues values = new ContentValues();
        values.put("completed", flag);
        // Changes every row with that ssid, and creates no row when none matches.
        resolver.update(BOOKS_URI, values, "ssid=?", new String[]{ssid});
    }

    @Override
    public void save(Book book) {
        ContentValues values = new ContentValues();
        values.put("ssid", book.ssid);
        values.put("title", book.title);
        values.put("author", book.author);
        values.put("bookType", book.bookType);
        values.put("bookPath", book.bookPath);
        values.put("cover", book.cover);
        values.put("bookProtocol", book.bookProtocol);
        values.put("subject", book.subject);
        values.put("md5", book.md5);
        values.put("completed", book.completed);
        values.put("book_source", book.book_source);
        // insertTime is rewritten on every save while _id stays the same, so the shelf screen,
        // which sorts by _id, keeps a re-saved book in its place.
        values.put("insertTime", System.currentTimeMillis());
        // Update first and insert only when no row changed, so saving an ssid that is already
        // stored never adds a second row through this method.
        if (resolver.update(BOOKS_URI, values, "ssid=?", new String[]{book.ssid}) == 0) {
            resolver.insert(BOOKS_URI, values);
        }
    }
}
