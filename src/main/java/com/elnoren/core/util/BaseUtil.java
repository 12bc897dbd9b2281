/*
 * The constructor is protected, so only subclasses or this package can create instances.
 */
package com.elnoren.core.util;

/**
 * Base of the static helper classes.
 */
public class BaseUtil {
    protected BaseUtil() {
    }
}
