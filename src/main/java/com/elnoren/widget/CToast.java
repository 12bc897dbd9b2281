/*
 * Static helper that shows a short toast, or does nothing when there is no context to show it in.
 */
package com.elnoren.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows a short toast; an empty message shows nothing.
 */
public class CToast {
    private CToast() {
    }

    public static void show(Context context, String message) {
        // A null context is skipped along with a null or empty message, so neither case throws.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
