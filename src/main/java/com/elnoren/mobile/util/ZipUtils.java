/*
 * Extracts every entry of a zip file under an output folder, creating folders as needed and
 * copying each file's bytes through one 8 KB buffer.
 */
package com.elnoren.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压。
 */
public class ZipUtils {
    public static void unzip(File zip, String outFolder) throws IOException {
        File out = new File(outFolder);
        // The trailing separator makes the prefix test below match only paths inside the folder,
        // not a sibling such as out2 next to out.
        String root = out.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(out, entry.getName());
                // An entry whose canonical path leaves the folder, such as ../x, stops the whole
                // extraction with an IOException; files written before it stay.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent folders of a file whose directory entry is absent or comes
                // later in the archive.
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                int n;
                // read returns only the current entry's bytes and gives -1 once that entry is
                // done.
                while ((n = in.read(buf)) > 0) {
                    fos.write(buf, 0, n);
                }
                fos.close();
            }
        } finally {
            in.close();
        }
    }
}
