/*
 * Turns a byte count into a short, human-readable size.
 */
package com.elnoren.mobile.downloadcenter.util;

import java.util.Locale;

public class FileSizeUtil {
    private FileSizeUtil() {
    }

    /** E.g. 512 gives "512B", 3 * 1024 * 1024 gives "3.0M". */
    public static String formatSize(long size) {
        // Each unit starts at 1024 of the one below: 1023 gives "1023B" and 1536 gives "1.5K".
        // Locale.US keeps the dot as the decimal mark.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / 1024.0 / 1024.0);
        }
        return String.format(Locale.US, "%.1fG", size / 1024.0 / 1024.0 / 1024.0);
    }
}
