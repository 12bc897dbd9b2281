/*
 * A thin wrapper that passes dp-to-pixel conversion on to DimenUtils.
 */
package com.elnoren.util;

import android.content.Context;

import com.elnoren.core.util.DimenUtils;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtils {
    /**
     * Private, since the class has only static methods.
     */
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DimenUtils.dp2px(context, dp);
    }
}
