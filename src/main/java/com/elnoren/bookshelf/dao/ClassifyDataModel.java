/*
 * Maps content URIs under the shared authority onto the t_classifys table: the whole table, one
 * row by uuid, and a lookup of a uuid by name. registerUris must run before the other methods
 * receive match codes. Inserts force orderBy to "0" and return a URI built from the caller's own
 * uuid. Updates accept only the whole-table URI, so changing one row means passing a selection on
 * that URI. The three public URIs mirror the registered patterns for callers.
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
public class ClassifyDataModel extends ProviderModel {
    private static final String CLASSIFY_AUTHORITY = AppConstants.AUTHORITY;

    private static final int MATCH_CLASSIFYS = 1;
    private static final int MATCH_CLASSIFY = 2;
    private static final int MATCH_CLASSIFY_QUERY_ID = 3;

    public static final Uri CLASSIFYS_URI = Uri.parse("content://" + CLASSIFY_AUTHORITY + "/classifys");
    /**
     * The trailing slash makes this the base that insert appends a uuid to.
     */
    public static final Uri CLASSIFY_URI = Uri.parse("content://" + CLASSIFY_AUTHORITY + "/classify/");
    public static final Uri CLASSIFY_QUERY_ID_URI = Uri.parse("content://" + CLASSIFY_AUTHORITY + "/classify/queryID");

    @Override
    public void registerUris() {
        UriMatcher uriMatcher = getUriMatcher();
        //添加uri匹配路径
        uriMatcher.addURI(CLASSIFY_AUTHORITY, "classifys", MATCH_CLASSIFYS);
        uriMatcher.addURI(CLASSIFY_AUTHORITY, "classify/queryID", MATCH_CLASSIFY_QUERY_ID);
        uriMatcher.addURI(CLASSIFY_AUTHORITY, "classify/*", MATCH_CLASSIFY);
    }

    @Override
    public Cursor query(int match, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (match) {
            case MATCH_CLASSIFYS:

                // Without a caller sortOrder, rows come back ordered by insertTime.
                cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) getDatabase(), "t_classifys", projection, selection, selectionArgs, null, null, sortOrder == null ? "insertTime" : sortOrder);
                break;
            case MATCH_CLASSIFY:
                // The uuid is inlined as an escaped literal, so selectionArgs bind only to
                // placeholders in the appended selection.
                String where = "uuid=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    where += " and " + selection;
                }
                // The caller's sortOrder is ignored for this single-uuid lookup.
                cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) getDatabase(), "t_classifys", projection, where, selectionArgs, null, null, null);
                break;
            case MATCH_CLASSIFY_QUERY_ID:
                // The name comes only from the first element of selectionArgs. Projection,
                // selection and sortOrder are ignored, and the cursor holds just the uuid column.
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) getDatabase(), "select uuid from t_classifys where name=?", selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(int match, Uri uri, ContentValues values) {
        switch (match) {
            case MATCH_CLASSIFYS:
                // This overwrites any caller-supplied orderBy value. The returned URI uses the
                // caller's uuid, so values must contain "uuid".
                values.put("orderBy", "0");
                // insertOrThrow throws on a failed insert, for example a constraint violation,
                // rather than returning -1.
                getDatabase().insertOrThrow("t_classifys", "uuid", values);
                return Uri.withAppendedPath(CLASSIFY_URI, "/" + values.get("uuid"));
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        int id = 0;
        switch (match) {
            case MATCH_CLASSIFYS:
                // A null selection deletes every classify row; the return value is a row count.
                id = NBSSQLiteInstrumentation.delete((SQLiteDatabase) getDatabase(), "t_classifys", selection, selectionArgs);
                break;
            case MATCH_CLASSIFY:
                // Deletes by the uuid in the last path segment, bound as an argument; the caller's
                // selection is not used.
                id = NBSSQLiteInstrumentation.delete((SQLiteDatabase) getDatabase(), "t_classifys", "uuid" + "=?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return id;
    }

    @Override
    public int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int id = 0;
        switch (match) {
            case MATCH_CLASSIFYS:
                // Single-row updates must be expressed through selection here, since the uuid form
                // is rejected below. A null selection updates every row.
                id = NBSSQLiteInstrumentation.update((SQLiteDatabase) getDatabase(), "t_classifys", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }

        return id;
    }


}
