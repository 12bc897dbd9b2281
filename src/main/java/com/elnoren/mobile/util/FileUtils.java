/*
 * Recursive file helpers. delete removes a file or a whole tree, children first. copy mirrors a
 * file or a folder tree to a new place and stops at the first file that fails.
 */
package com.elnoren.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具。
 */
public class FileUtils {
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because a folder can only be removed once it is empty;
        // listFiles is null for plain files, which skips this step.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 复制文件或文件夹；失败时返回 false。
     */
    public static boolean copy(File src, File dst) {
        if (src.isDirectory()) {
            dst.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    // A failing child returns false at once; files already copied stay in place.
                    if (!copy(child, new File(dst, child.getName()))) {
                        return false;
                    }
                }
            }
            return true;
        }
        // Parent folders are created first so that FileOutputStream can open dst.
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
