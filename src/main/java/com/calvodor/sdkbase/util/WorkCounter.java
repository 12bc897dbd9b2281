/*
 * Wraps one reference-counted partial wake lock: each acquire must be matched by a release, and
 * the CPU stays awake until the count is back to zero.
 */
package com.calvodor.sdkbase.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while any request runs.
 */
public class WorkCounter {
    private final PowerManager.WakeLock wakeLock;

    public WorkCounter(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sdkbase:requests");
        wakeLock.setReferenceCounted(true);
    }

    public void acquire() {
        wakeLock.acquire();
    }

    public void release() {
        // Releasing more often than acquiring throws, as reference-counted wake locks do.
        wakeLock.release();
    }
}
