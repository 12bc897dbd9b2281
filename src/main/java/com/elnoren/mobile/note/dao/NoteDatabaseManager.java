/*
 * Keeps one DatabaseManager for the current account's note database. It replaces that manager when
 * the application context or the account's puid changes.
 */
package com.elnoren.mobile.note.dao;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.database.DatabaseTables;
import com.elnoren.study.account.AccountManager;

/**
 * The note database of the current account, PUID_elnoren_note.db (a guest's elnoren_note.db),
 * with the tables of DatabaseTables.NOTE_TABLES.
 */
public class NoteDatabaseManager extends DatabaseManager {
    private static NoteDatabaseManager instance;
    private final String puid;

    public static synchronized NoteDatabaseManager getInstance(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // TextUtils.equals treats two nulls as equal, so the instance is kept while the puid stays
        // null. A new puid yields a new instance and therefore a different file.
        if (instance == null || instance.context != context.getApplicationContext() || !TextUtils.equals(instance.puid, puid)) {
            instance = new NoteDatabaseManager(context, puid);
        }
        return instance;
    }

    private NoteDatabaseManager(Context context, String puid) {
        this.context = context.getApplicationContext();
        this.puid = puid;
        // An empty or null puid uses the bare name; otherwise the name is prefixed with the puid
        // and an underscore.
        this.dbName = TextUtils.isEmpty(puid) ? DatabaseTables.NOTE_DB_NAME : puid + "_" + DatabaseTables.NOTE_DB_NAME;
        this.tableClasses = DatabaseTables.NOTE_TABLES;
    }
}
