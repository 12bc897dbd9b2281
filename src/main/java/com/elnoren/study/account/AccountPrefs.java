/*
 * Keeps log-in state in two private SharedPreferences files. The account file holds the account as
 * JSON under one key, and the sso file holds the session puid. Callers pass the JSON they already
 * built to saveAccountJson, and loadAccount parses it back with Gson. Every write uses apply, so
 * it returns before the data reaches disk. clearPrefs empties only the account file and leaves the
 * puid, which clearPuid removes on its own.
 */
package com.elnoren.study.account;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.model.Account;
import com.elnoren.util.ResultTask;
import com.elnoren.util.TaskRunner;
import com.google.gson.Gson;

/**
 * Stores the logged-in account (as JSON) and the puid of the SSO session.
 */
class AccountPrefs {
    /**
     * The file name and the key share the same text but are separate: one picks the preferences
     * file, the other an entry inside it.
     */
    private static final String ACCOUNT_PREFS = "account";
    private static final String ACCOUNT_KEY = "account";
    private static final String SSO_PREFS = "sso";
    private static final String PUID_KEY = "puid";

    /**
     * @return the stored account, or null when there is none or it cannot be read
     */
    static Account loadAccount(Application application) {
        final String json = prefs(application, ACCOUNT_PREFS).getString(ACCOUNT_KEY, null);
        // A parse failure is caught by TaskRunner and becomes null, so a corrupt entry reads the
        // same as no account.
        return json == null ? null : TaskRunner.execute(null, new ResultTask<Account>() {
            @Override
            public Account run() throws Throwable {
                return new Gson().fromJson(json, Account.class);
            }
        });
    }

    static void saveAccountJson(Application application, String json) {
        prefs(application, ACCOUNT_PREFS).edit().putString(ACCOUNT_KEY, json).apply();
    }

    static String getPuid(Application application) {
        return prefs(application, SSO_PREFS).getString(PUID_KEY, null);
    }

    static void savePuid(Application application, String puid) {
        prefs(application, SSO_PREFS).edit().putString(PUID_KEY, puid).apply();
    }

    static void clearPuid(Application application) {
        prefs(application, SSO_PREFS).edit().remove(PUID_KEY).apply();
    }

    static void clearPrefs(Application application) {
        prefs(application, ACCOUNT_PREFS).edit().clear().apply();
    }

    private static SharedPreferences prefs(Application application, String name) {
        return application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
