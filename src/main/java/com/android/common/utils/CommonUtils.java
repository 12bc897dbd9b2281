package com.android.common.utils;

/**
 * Guards against repeated taps.
 */
public class CommonUtils {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    private CommonUtils() {
    }

    /**
     * @return true when the previous call was less than half a second ago
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
