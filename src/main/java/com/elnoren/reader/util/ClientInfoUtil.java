/*
 * Builds a one-line device description of the form "Android <release>; <manufacturer> <model>"
 * from Build fields.
 */
package com.elnoren.reader.util;

import android.os.Build;

public class ClientInfoUtil {
    /**
     * The device and system the app runs on, for the server's logs.
     */
    public static String getClientInfo() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
