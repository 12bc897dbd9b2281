/*
 * Two checks of external storage: whether it is mounted for reading and writing, and how many
 * bytes are free, with -1 instead of an exception when StatFs can't read the path.
 */
package com.elnoren.mobile.storage;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {
    private StorageUtil() {
    }

    public static boolean isSdcardAvailable() {
        // Only MEDIA_MOUNTED counts, so read-only media returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The free bytes of external storage, or -1 when unknown. */
    public static long getAvailableSize() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
