/*
 * Starts the given Intent from the given activity as is, adding nothing to it.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a page screen.
 */
public class PageLauncher {
    private PageLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
