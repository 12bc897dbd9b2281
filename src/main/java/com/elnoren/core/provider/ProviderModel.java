/*
 * Dispatches content-provider calls for one table: a subclass adds its URI patterns to this
 * model's own UriMatcher in registerUris, match turns an incoming URI into one of the subclass's
 * codes, and query, insert, delete or update get that code along with the original arguments. Any
 * operation the subclass does not override throws, so a model answers only the operations it
 * supports. The database is set only through the package-private setDatabase, and getDatabase
 * returns null until then.
 */
package com.elnoren.core.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The URI handler of one table inside a {@link BaseProviderMgr}. Each model has its own matcher,
 * so the match codes of different models may repeat.
 */
public abstract class ProviderModel {
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase database;

    protected UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    protected SQLiteDatabase getDatabase() {
        return database;
    }

    void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    int match(Uri uri) {
        return uriMatcher.match(uri);
    }

    public abstract void registerUris();

    public Cursor query(int match, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The exception message carries the full URI, so the log shows which request had no
        // handler.
        throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
    }

    public Uri insert(int match, Uri uri, ContentValues values) {
        throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
    }

    public int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
    }

    public int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
    }
}
