/*
 * A reader hook that only logs the class name of the calling screen.
 */
package com.elnoren.util;

import android.content.Context;
import android.util.Log;

/** Hooks of the app's screens that the reader calls. */
public class ClassHolder {
    private static final String TAG = "ClassHolder";

    /** A table-of-contents entry was chosen in the reader. */
    public static void onCatalogItemSelected(Context context) {
        // A null context throws NullPointerException here.
        Log.i(TAG, "catalog item selected in " + context.getClass().getSimpleName());
    }
}
