package com.fanzhou;

/**
 * The app's build-time switches and ids.
 */
public class AppConfig {
    /** The purse row of the Me page shows only when this is on. */
    public static boolean purseEnabled = false;
    /** 0 the day skin, 1 the night skin. */
    public static int skinMode = 0;
    /** The app's id with WeChat, under which WeChat hands back pay results. */
    public static final String WECHAT_APP_ID = "wx00e1n0r3n0000000";

    private AppConfig() {
    }
}
