/*
 * Display-size helpers: dp to pixels by way of DimenUtils, and the screen width in pixels from the
 * context's display metrics.
 */
package com.fanzhou.util;

import android.content.Context;

import com.elnoren.core.util.DimenUtils;

/**
 * 屏幕尺寸与换算。
 */
public class ScreenUtils {
    public static int dpToPx(Context context, float dp) {
        return DimenUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
