package com.fanzhou;

/**
 * Build settings of the app.
 */
public class AppConfig {
    /**
     * A fixed home page that replaces the unit's one while {@link #USE_CUSTOM_HOME} is set.
     */
    public static String CUSTOM_HOME_URL = "";
    public static boolean USE_CUSTOM_HOME = false;
}
