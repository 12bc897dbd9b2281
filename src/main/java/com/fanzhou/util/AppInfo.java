/*
 * Public mutable static holding the version name.
 */
package com.fanzhou.util;

/**
 * The app's version name, as the servers are told it.
 */
public class AppInfo {
    public static String version = "4.1.0";
}
