/*
 * Holds one process-wide flag; volatile makes a write from any thread visible to readers.
 */
package com.elnoren.mobile.live;

/**
 * Whether this device is pushing a live stream now.
 */
public class LiveState {
    private static volatile boolean pushing;

    public static void setPushing(boolean isPushing) {
        pushing = isPushing;
    }
}
