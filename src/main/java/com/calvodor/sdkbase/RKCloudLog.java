/*
 * Thin forwarders to android.util.Log that keep the SDK's logging in one class, with tags and
 * messages passed on unchanged.
 */
package com.calvodor.sdkbase;

import android.util.Log;

public class RKCloudLog {
    private RKCloudLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
