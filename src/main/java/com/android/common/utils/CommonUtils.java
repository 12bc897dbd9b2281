package com.android.common.utils;

import android.os.SystemClock;

/**
 * Guards against repeated taps.
 */
public class CommonUtils {
    private static long lastClickTime = Long.MIN_VALUE / 2;

    /**
     * @return true when the last tap was less than 500 ms ago
     */
    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static synchronized boolean isFastClick(int ms) {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < ms;
        lastClickTime = now;
        return fast;
    }
}
