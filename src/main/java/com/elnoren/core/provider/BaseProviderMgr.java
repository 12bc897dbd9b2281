/*
 * Routes ContentProvider calls to table models that share one database. onCreate opens the
 * database once, lets the subclass fill the model list, and gives each model the database before
 * it registers its URIs. Every later call finds the model for the URI and passes it the matcher
 * code along with the call's arguments.
 */
package com.elnoren.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A content provider made of one database and a list of table models: each call goes to the
 * first model whose matcher knows the URI; writes notify the URI's observers.
 */
public abstract class BaseProviderMgr extends ContentProvider {
    private final List<ProviderModel> models = new ArrayList<>();

    protected abstract SQLiteDatabase createDatabase() throws SQLiteException;

    protected abstract void addProviderModel(List<ProviderModel> models);

    @Override
    public boolean onCreate() {
        SQLiteDatabase database = createDatabase();
        // Models are added after the database exists so each can be handed it; list order decides
        // which model wins when two match one URI.
        addProviderModel(models);
        for (ProviderModel model : models) {
            model.setDatabase(database);
            model.registerUris();
        }
        return true;
    }

    private ProviderModel find(Uri uri, int[] match) {
        for (ProviderModel model : models) {
            // The match code comes back through the one-element array, so one lookup gives the
            // caller both the model and its code.
            match[0] = model.match(uri);
            if (match[0] != UriMatcher.NO_MATCH) {
                return model;
            }
        }
        // A URI that no model knows makes every operation fail with IllegalArgumentException.
        throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int[] match = new int[1];
        ProviderModel model = find(uri, match);
        Cursor cursor = model.query(match[0], uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // Ties the cursor to the URI, so the notifyChange calls made by the writes below mark
            // it as changed for its observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int[] match = new int[1];
        Uri result = find(uri, match).insert(match[0], uri, values);
        // Observers are notified after every insert, delete or update, even one that changed no
        // rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int[] match = new int[1];
        int count = find(uri, match).delete(match[0], uri, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int[] match = new int[1];
        int count = find(uri, match).update(match[0], uri, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
