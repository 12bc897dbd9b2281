/*
 * Resolves a book reference to its folder: "12345" becomes BOOKS_DIR/12345, while "/a/b" is
 * returned as it is.
 */
package com.elnoren.util;

import java.io.File;

public class PathUtil {

    /** A book's folder: an absolute path stays as it is, an ssid is a folder of BOOKS_DIR. */
    public static File getBookFolder(String ssidOrPath) {
        File file = new File(ssidOrPath);
        return file.isAbsolute() ? file : new File(AppConstants.BOOKS_DIR, ssidOrPath);
    }
}
