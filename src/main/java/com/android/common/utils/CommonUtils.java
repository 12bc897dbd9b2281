/*
 * Debounces taps with one process-wide timestamp of the last tap, read and written under the class
 * lock so that taps from different threads are ordered.
 */
package com.android.common.utils;

import android.os.SystemClock;

/**
 * Guards taps: a second tap within half a second of the last one is a fast click.
 */
public class CommonUtils {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    private CommonUtils() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Zero means no tap yet, so the very first tap is never fast; taps at 1000 and 1300 give
        // 300 < 500, which is fast.
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    public static synchronized boolean isFastClick(int ms) {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < ms;
        lastClickTime = now;
        return fast;
    }
}
