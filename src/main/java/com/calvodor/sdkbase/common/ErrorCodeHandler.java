/*
 * Turns session-wide error codes into an app-local broadcast; init must run first, and only the
 * application context is kept.
 */
package com.calvodor.sdkbase.common;

import android.content.Context;
import android.content.Intent;

/**
 * Codes that concern the whole session (1011, 1999) rather than one request: broadcast to the app
 * with action {@link #ACTION_ERROR_CODE} and the extra "code".
 */
public class ErrorCodeHandler {
    public static final String ACTION_ERROR_CODE = "com.calvodor.sdkbase.action.ERROR_CODE";

    private static Context context;

    private ErrorCodeHandler() {
    }

    public static void init(Context ctx) {
        // Keeping the application context rather than the caller's keeps this static field from
        // holding an activity alive.
        context = ctx.getApplicationContext();
    }

    public static void handle(int code) {
        // Before init, a code is dropped silently.
        if (context != null) {
            // setPackage limits delivery to receivers in this app's own package.
            context.sendBroadcast(new Intent(ACTION_ERROR_CODE).setPackage(context.getPackageName()).putExtra("code", code));
        }
    }
}
