/*
 * Computes a file fingerprint by hashing at most a prefix of the content plus the file length, so
 * a large file need not be read in full.
 */
package com.elnoren.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /** MD5 (32 hex digits) of the file's first maxBytes bytes and its length. */
    public static String computeHash(File file, int maxBytes) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int left = maxBytes;
            // Each read asks for at most what is left: a 20000-byte file with maxBytes 10000 reads
            // 8192 bytes, then 1808. End of file stops the loop earlier, and maxBytes 0 hashes
            // only the length.
            for (int n; left > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, left))) > 0; left -= n) {
                digest.update(buffer, 0, n);
            }
        }
        digest.update(String.valueOf(file.length()).getBytes());
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
