/*
 * Maps content URIs under the shared authority onto the t_books table, in four forms: the whole
 * table, one row by _id, one row by bookPath, and one row by md5. registerUris must run before
 * insert, query, delete and update receive match codes, since each of them switches on the code
 * the matcher produced. The bookPath and md5 forms are served only by query. Delete and update
 * accept the table and _id forms, and insert accepts only the table form. All operations go
 * through the database returned by getDatabase.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.provider.ProviderModel;
import com.elnoren.util.AppConstants;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class BookDataModel extends ProviderModel {
    private static final String BOOKS_AUTHORITY = AppConstants.AUTHORITY;
    private static final int MATCH_BOOKS = 1;
    private static final int MATCH_BOOK = 2;
    private static final int MATCH_BOOK_PATH = 3;
    private static final int MATCH_BOOK_MD5 = 4;

    @Override
    public void registerUris() {
        UriMatcher uriMatcher = getUriMatcher();
        //添加uri匹配路径
        uriMatcher.addURI(BOOKS_AUTHORITY, "books", MATCH_BOOKS);
        uriMatcher.addURI(BOOKS_AUTHORITY, "book/md5/*", MATCH_BOOK_MD5);
        uriMatcher.addURI(BOOKS_AUTHORITY, "book/*", MATCH_BOOK);
        uriMatcher.addURI(BOOKS_AUTHORITY, "bookpath/*", MATCH_BOOK_PATH);
    }

    @Override
    public Uri insert(int match, Uri uri, ContentValues values) {
        switch (match) {
            case MATCH_BOOKS:
                // insertOrThrow throws on a failed insert instead of returning -1. Passing "_id"
                // as the null-column hack lets an empty values set still insert a row.
                long id = NBSSQLiteInstrumentation.insertOrThrow((SQLiteDatabase) getDatabase(), "t_books", "_id", values);
                // The returned URI is BOOK_ADD_URI extended with the new rowid that insertOrThrow
                // produced.
                return Uri.withAppendedPath(AppConstants.BOOK_ADD_URI, "/" + id);
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    /**
     * The path segment is escaped as a SQL literal, and any extra selection is ANDed after it. Any
     * error, including an unknown match, returns null here instead of throwing.
     */
    @Override
    public Cursor query(int match, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            switch (match) {
                case MATCH_BOOK:
                    // The id is inlined as a quoted literal, so selectionArgs bind only to
                    // placeholders in the caller's selection. For "book/7" with selection "read=?"
                    // the clause becomes _id='7' and read=?.
                    String where = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) getDatabase(), "t_books", projection, where, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_BOOKS:
                    // With a null selection, every row of t_books is returned.
                    cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) getDatabase(), "t_books", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_BOOK_PATH:
                    // A file path has to arrive URL-encoded as one segment. getLastPathSegment
                    // returns it decoded before it is quoted into the clause.
                    String path = "bookPath= " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                    if (!TextUtils.isEmpty(selection)) {
                        path += " and " + selection;
                    }
                    cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) getDatabase(), "t_books", projection, path, selectionArgs, null, null, sortOrder);
                    break;
                case MATCH_BOOK_MD5:
                    // The md5 lookup works like the bookPath one and can be combined with a caller
                    // selection in the same way.
                    String md5 = "md5= " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                    if (!TextUtils.isEmpty(selection)) {
                        md5 += " and " + selection;
                    }
                    cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) getDatabase(), "t_books", projection, md5, selectionArgs, null, null, sortOrder);
                    break;
                default:
                    throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cursor;
    }

    @Override
    public int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        int id = 0;
        switch (match) {
            case MATCH_BOOK:
                // Only the id from the URI is used, bound as an argument; any caller selection is
                // ignored for this form.
                id = NBSSQLiteInstrumentation.delete((SQLiteDatabase) getDatabase(), "t_books", "_id=?", new String[]{uri.getLastPathSegment()});
                break;
            case MATCH_BOOKS:
                // A null selection deletes every row. The value returned is a row count, not an
                // id.
                id = NBSSQLiteInstrumentation.delete((SQLiteDatabase) getDatabase(), "t_books", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return id;
    }

    @Override
    public int update(int match, Uri uri, ContentValues value, String selection, String[] selectionArgs) {
        int id = 0;
        switch (match) {
            case MATCH_BOOK:
                String where = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                // Here the caller's selection comes before the id clause, unlike in query. Because
                // the id is a literal, argument binding is the same either way.
                if (!TextUtils.isEmpty(selection)) {
                    where = selection + " and " + where;
                }
                id = NBSSQLiteInstrumentation.update((SQLiteDatabase) getDatabase(), "t_books", value, where, selectionArgs);
                break;
            case MATCH_BOOKS:
                // Returns the number of rows changed; a null selection updates every row.
                id = NBSSQLiteInstrumentation.update((SQLiteDatabase) getDatabase(), "t_books", value, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return id;
    }
}
