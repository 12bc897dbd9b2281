package com.fanzhou.util;

import com.elnoren.util.Md5Utils;

/**
 * Delegates straight to Md5Utils.md5.
 */
public class HashUtil {

    /** The MD5 of the text in 32 hex digits. */
    public static String hash(String text) {
        return Md5Utils.md5(text);
    }
}
