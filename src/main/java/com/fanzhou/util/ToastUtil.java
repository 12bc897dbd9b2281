/*
 * Short- and long-lived toasts for text or a string resource. Every method does nothing for a null
 * context, and the text variants also for null or empty text; show and showError post through the
 * application context, the others through the given one.
 */
package com.fanzhou.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String message) {
        if (context != null && !StringUtil.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as show: a short toast through the application context.
     */
    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A longer-lived toast for messages that come from the server.
     */
    public static void showMessage(Context context, String message) {
        if (context != null && !StringUtil.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void show(Context context, String message) {
        if (context == null || StringUtil.isEmpty(message)) {
            return;
        }
        // The application context outlives an activity, so the toast can still be posted while the
        // caller is closing.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * An error stays on screen longer than a plain message.
     */
    public static void showError(Context context, String message) {
        if (context == null || StringUtil.isEmpty(message)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void showNoNetwork(Context context) {
        // Goes through showText, so it is short and uses the application context.
        showText(context, "网络不可用");
    }
}
