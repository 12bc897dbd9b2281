/*
 * Makes a JPEG copy at quality 80 of an image in the app's cache folder and reuses it while the
 * source file keeps the same path, modification time and length. If the source cannot be decoded
 * or the copy cannot be written, the original path is returned. getImageSize reads only the image
 * header; for a file it cannot read, BitmapFactory leaves width and height at -1.
 */
package com.elnoren.mobile.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnoren.core.AppContexts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件：压缩副本、原图和尺寸。
 */
public class MediaFileUtils {
    public static String getCompressedPath(String path) {
        File src = new File(path);
        // Any change to the source's path, modification time or length gives a new key and so a
        // new copy; earlier copies are not removed here, and clearing the app cache deletes them.
        String key = Integer.toHexString((src.getAbsolutePath() + "|" + src.lastModified() + "|" + src.length()).hashCode());
        File dst = new File(AppContexts.getContext().getCacheDir(), "compressed_" + key + "_" + src.getName());
        if (dst.exists()) {
            return dst.getAbsolutePath();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        try {
            FileOutputStream out = new FileOutputStream(dst);
            // Always written as JPEG, whatever the source format, so any transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return dst.getAbsolutePath();
        } catch (IOException e) {
            return path;
        }
    }

    public static String getOriginalPath(String path) {
        return path;
    }

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated and decodeFile returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
