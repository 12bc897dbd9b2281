package com.elnoren.mobile.note.dao;

import android.content.Context;

import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.database.DatabaseTables;

/**
 * The note database, elnoren_note.db, with the tables of DatabaseTables.NOTE_TABLES.
 */
public class NoteDatabaseManager extends DatabaseManager {
    private static NoteDatabaseManager instance;

    public static synchronized NoteDatabaseManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NoteDatabaseManager(context);
        }
        return instance;
    }

    private NoteDatabaseManager(Context context) {
        this.context = context.getApplicationContext();
        this.dbName = DatabaseTables.NOTE_DB_NAME;
        this.tableClasses = DatabaseTables.NOTE_TABLES;
    }
}
