package com.elnoren.mobile.common;

/**
 * Keys and values shared by screens: where a screen or card was opened from, list modes.
 */
public class Constants {
    public static final String KEY_FROM = "from";
    public static final int FROM_LIVE = 9;
    public static final int MODE_HIDE_ADD_FRIEND = 1;
}
