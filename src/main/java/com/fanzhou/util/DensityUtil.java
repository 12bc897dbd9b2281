/*
 * Converts dp to pixels by delegating to DimenUtils.
 */
package com.fanzhou.util;

import android.content.Context;

import com.elnoren.core.util.DimenUtils;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return DimenUtils.dp2px(context, dp);
    }
}
