/*
 * Decodes bitmaps from bytes and saves them as JPEG files.
 */
package com.elnoren.bookshelf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    public static Bitmap decode(byte[] data) {
        // Returns null when the bytes are not an image; null data throws.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Writes the bitmap as a JPEG into folder/fileName; false when it cannot be written. */
    public static boolean save(File folder, String fileName, Bitmap bitmap) {
        // Creates any missing folders; if that fails, the failure shows up as an IOException when
        // the file is opened.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            // Quality is 90 out of 100; the stream is closed whether compress succeeds or not.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
