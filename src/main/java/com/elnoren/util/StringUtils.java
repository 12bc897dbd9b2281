/*
 * Emptiness checks in which null counts as empty but whitespace does not.
 */
package com.elnoren.util;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * @return whether any of the values is not empty
     */
    public static boolean isNotEmpty(String... values) {
        // Example: (null, "", "a") returns true at the third value; an empty argument list returns
        // false.
        for (String value : values) {
            if (isNotEmpty(value)) {
                return true;
            }
        }
        return false;
    }
}
