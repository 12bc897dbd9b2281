/*
 * Static holder of the application context; until init runs, every getter returns null and
 * getString throws NullPointerException.
 */
package com.elnoren.core;

import android.content.Context;

/**
 * The application context, for code that has none at hand. Set once by the Application.
 */
public class AppContexts {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the same object as getContext.
     */
    public static Context getApplicationContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }
}
