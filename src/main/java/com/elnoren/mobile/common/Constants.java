package com.elnoren.mobile.common;

/**
 * Keys and values shared by screens.
 */
public class Constants {
    public static final String KEY_MODE = "mode";
    public static final String KEY_FROM = "from";
    public static final String KEY_LIST_MODE = "listMode";
    public static final int FROM_TITLE_INPUT = 1;
    public static final int FROM_NOTICE_DRAFT = 2;
    public static final int FROM_NOTICE_ONLY = 3;
    public static final int FROM_WITHOUT_MOVE = 4;
    public static final int LIST_MODE_NORMAL = 0;
    public static final int LIST_MODE_NO_CACHE = 1;
}
