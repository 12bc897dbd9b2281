/*
 * Keeps one static flag for the whole process: setLiving writes it and isLiving reads it back.
 */
package com.elnoren.mobile.live;

/**
 * 本机是否正在直播。
 */
public class LiveStateManager {
    private static boolean living;

    public static boolean isLiving() {
        return living;
    }

    public static void setLiving(boolean value) {
        living = value;
    }
}
