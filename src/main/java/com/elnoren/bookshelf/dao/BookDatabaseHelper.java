/*
 * Creates the bookshelf's SQLite schema of four tables and, on any version change, throws it away
 * and creates it again. Books are referred to by ssid in t_books, t_bookmarks and t_shelf, and
 * t_shelf holds each ssid at most once.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The bookshelf database: books, categories, bookmarks and the shelf's order of books.
 */
public class BookDatabaseHelper extends SQLiteOpenHelper {

    public BookDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ssid is not unique here, so t_books can hold several rows for one ssid; completed and
        // book_source default to 0.
        db.execSQL("create table t_books (_id integer primary key autoincrement, ssid text, title text,"
                + " author text, bookType integer, bookPath text, cover text, bookProtocol text, md5 text,"
                + " subject text, classify text, insertTime integer, completed integer default 0,"
                + " book_source integer default 0)");
        db.execSQL("create table t_classifys (_id integer primary key autoincrement, uuid text unique,"
                + " name text, orderBy integer, insertTime integer)");
        db.execSQL("create table t_bookmarks (_id integer primary key autoincrement, ssid text,"
                + " fileId integer, contentId integer, offset integer, insertTime integer)");
        db.execSQL("create table t_shelf (_id integer primary key autoincrement, ssid text unique,"
                + " classify text, orderBy integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops all four tables, so stored books, categories, bookmarks and shelf
        // order are lost whatever the old and new versions are.
        db.execSQL("drop table if exists t_books");
        db.execSQL("drop table if exists t_classifys");
        db.execSQL("drop table if exists t_bookmarks");
        db.execSQL("drop table if exists t_shelf");
        onCreate(db);
    }
}
