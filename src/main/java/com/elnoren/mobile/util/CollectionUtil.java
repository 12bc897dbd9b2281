/*
 * One null-safe emptiness check: null and an empty collection both count as empty.
 */
package com.elnoren.mobile.util;

import java.util.Collection;

/**
 * 集合工具。
 */
public class CollectionUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
