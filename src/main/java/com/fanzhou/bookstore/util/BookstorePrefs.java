/*
 * Stores the last bookstore page in the private "bookstore" preferences file.
 */
package com.fanzhou.bookstore.util;

import android.content.Context;

/**
 * The bookstore page the user last opened (its URL and title); empty values forget it.
 */
public class BookstorePrefs {
    private static final String NAME = "bookstore";

    private BookstorePrefs() {
    }

    public static void save(Context context, String url, String title) {
        // Both keys are written in one edit, so they change together; apply writes them
        // asynchronously.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putString("url", url).putString("title", title).apply();
    }
}
