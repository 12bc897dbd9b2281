/*
 * Null-tolerant checks: null counts as empty, and two null strings are equal.
 */
package com.elnoren.reader.util;

import java.util.Collection;

public class ListUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // A null a equals only a null b.
        return a == null ? b == null : a.equals(b);
    }
}
