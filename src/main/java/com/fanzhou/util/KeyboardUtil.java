/*
 * Shows or hides the soft keyboard for a given view through the system InputMethodManager; both
 * methods do nothing when that service or the view is null.
 */
package com.fanzhou.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘。
 */
public class KeyboardUtil {
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus comes first because the input method attaches only to a focused view; without
            // it showSoftInput would have no effect.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }
}
