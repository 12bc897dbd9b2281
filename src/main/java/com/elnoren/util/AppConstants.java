/*
 * Holds fixed action names, the bookshelf provider authority and storage locations. The File
 * values are built once, when the class loads, from the external storage directory.
 */
package com.elnoren.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class AppConstants {
    /** Prefix of the app's broadcast actions. */
    public static final String ACTION_PREFIX = "com.elnoren.mobile.";
    /** Where videos are cached; shared videos wait in its {@code temp} folder. */
    public static final File VIDEO_ROOT_DIR = new File(Environment.getExternalStorageDirectory(), "elnoren/video");

    /** The app's folder on external storage. */
    public static final String BASE_PATH = new File(Environment.getExternalStorageDirectory(), "elnoren").getPath();

    /** The bookshelf provider (BooksProviderMgr). */
    public static final String AUTHORITY = "com.elnoren.mobile.bookshelf";
    /**
     * Built from AUTHORITY with the book path, so a change to one must be matched in the other.
     */
    public static final Uri BOOK_ADD_URI = Uri.parse("content://" + AUTHORITY + "/book");
    /** Downloaded books, one folder per ssid. */
    public static final File BOOKS_DIR = new File(Environment.getExternalStorageDirectory(), "elnoren/books");
    /** Opens a book in the reader (EpubReaderActivity). */
    public static final String ACTION_READ_BOOK = "com.elnoren.mobile.action.READ_BOOK";

    /**
     * Private, so the class is used only for its constants.
     */
    private AppConstants() {
    }
}
