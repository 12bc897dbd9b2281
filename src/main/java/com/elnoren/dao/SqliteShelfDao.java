/*
 * Holds the mapper from a books-table row to a Book; the private constructor keeps the class from
 * being instantiated.
 */
package com.elnoren.dao;

import android.database.Cursor;

import com.elnoren.document.Book;

/**
 * Rows of the shelf's SQLite books table as objects.
 */
public class SqliteShelfDao {

    public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
        @Override
        public Book mapRow(Cursor c) {
            Book book = new Book();
            book.ssid = c.getString(c.getColumnIndex("ssid"));
            book.title = c.getString(c.getColumnIndex("title"));
            book.author = c.getString(c.getColumnIndex("author"));
            book.bookType = c.getInt(c.getColumnIndex("bookType"));
            book.bookPath = c.getString(c.getColumnIndex("bookPath"));
            book.cover = c.getString(c.getColumnIndex("cover"));
            book.bookProtocol = c.getString(c.getColumnIndex("bookProtocol"));
            book.subject = c.getString(c.getColumnIndex("subject"));
            book.md5 = c.getString(c.getColumnIndex("md5"));
            book.completed = c.getInt(c.getColumnIndex("completed"));
            book.book_source = c.getInt(c.getColumnIndex("book_source"));
            return book;
        }
    };

    private SqliteShelfDao() {
    }
}
