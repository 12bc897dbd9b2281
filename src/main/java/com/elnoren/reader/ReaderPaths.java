/*
 * Builds the reader's folders without creating them: the PDZX and font folders under persistent
 * files, and one folder per book id under the cache, which the system may clear.
 */
package com.elnoren.reader;

import android.content.Context;

import java.io.File;

/** The reader's folders under the app's files. */
public class ReaderPaths {

    public static File getPdzxDir(Context context) {
        return new File(context.getFilesDir(), "reader/pdzx");
    }

    public static File getBookCacheDir(Context context, String bookId) {
        return new File(context.getCacheDir(), "reader/books/" + bookId);
    }

    public static File getFontDir(Context context) {
        return new File(context.getFilesDir(), "reader/fonts");
    }
}
