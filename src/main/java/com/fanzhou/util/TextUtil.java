/*
 * True when a string is null or has no characters.
 */
package com.fanzhou.util;

public class TextUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
