/*
 * Reads and erases the cookie set that an old app version left in its own preferences file.
 */
package com.elnoren.study.account.old;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The SSO cookies an old version of the app kept in its own preferences.
 */
public class OldAccountData {
    private static final String PREFS = "account_cookies";
    private static final String COOKIES_KEY = "cookies";

    public static List<String> loadCookies(Application application) {
        // The set is copied into a new list because the set SharedPreferences returns must not be
        // changed. A missing key gives an empty list, in no fixed order.
        return new ArrayList<>(application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(COOKIES_KEY, new HashSet<String>()));
    }

    public static void clear(Application application) {
        application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
