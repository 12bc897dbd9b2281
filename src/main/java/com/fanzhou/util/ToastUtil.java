package com.fanzhou.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public class ToastUtil {
    private ToastUtil() {
    }

    public static void show(Context context, String message) {
        if (!StringUtil.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A failure; with no reason given, a general one is shown. */
    public static void showError(Context context, String message) {
        show(context, StringUtil.isEmpty(message) ? "加载失败" : message);
    }
}
