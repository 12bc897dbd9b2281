/*
 * Rewrites a photo URL to https and adds a size parameter in pixels.
 */
package com.elnoren.mobile.group.util;

import android.content.Context;
import android.net.Uri;

/**
 * Addresses of pictures on the photo server.
 */
public class PhotoUrlUtil {
    private static final int SIZE_DP = 64;

    private PhotoUrlUtil() {
    }

    /** @return {@code url} over https, asking for the size of a portrait on this screen */
    public static String getPhotoUrl(Context context, String url) {
        // 64 dp converted to pixels and truncated: density 3.0 gives 192, and density 1.5 gives
        // 96.
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
        return Uri.parse(url).buildUpon().scheme("https")
                .appendQueryParameter("size", String.valueOf(size)).build().toString();
    }
}
