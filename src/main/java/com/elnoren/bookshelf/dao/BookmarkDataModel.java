/*
 * Maps the bookmarks URI straight onto t_bookmarks in the shared database. Only one URI is
 * registered, so match and uri are not consulted, and selection and arguments pass through
 * unchanged.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.core.provider.ProviderModel;
import com.elnoren.util.AppConstants;

/**
 * Provider model for the t_bookmarks table: the whole table at content://AUTHORITY/bookmarks.
 */
public class BookmarkDataModel extends ProviderModel {
    private static final int MATCH_ALL = 1;

    @Override
    public void registerUris() {
        getUriMatcher().addURI(AppConstants.AUTHORITY, "bookmarks", MATCH_ALL);
    }

    @Override
    public Cursor query(int match, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getDatabase().query("t_bookmarks", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(int match, Uri uri, ContentValues values) {
        // insertOrThrow throws SQLException instead of returning -1, so a failed insert never
        // yields an id; a new row id of 5 gives .../bookmarks/5.
        return ContentUris.withAppendedId(uri, getDatabase().insertOrThrow("t_bookmarks", null, values));
    }

    @Override
    public int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every bookmark.
        return getDatabase().delete("t_bookmarks", selection, selectionArgs);
    }

    @Override
    public int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update("t_bookmarks", values, selection, selectionArgs);
    }
}
