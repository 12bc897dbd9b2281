/*
 * Static wrapper over Md5Utils.md5.
 */
package com.fanzhou.util;

import com.elnoren.util.Md5Utils;

/**
 * MD5 digests as lower-case hex.
 */
public class DigestUtil {
    private DigestUtil() {
    }

    public static String digest(String text) {
        return Md5Utils.md5(text);
    }
}
