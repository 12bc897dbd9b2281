package com.elnoren.core.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DimenUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
