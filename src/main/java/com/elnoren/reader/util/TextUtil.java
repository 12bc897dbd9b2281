/*
 * Formats sizes, rewrites image addresses and checks connectivity; the methods share no state.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.net.Uri;

import com.fanzhou.util.UserAgentHolder;

import java.util.Locale;

public class TextUtil {

    /** A byte count as "512B", "1.50KB", "2.25MB" with the given decimals. */
    public static String formatSize(long size, int decimals) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB: 1536 with 2 decimals
        // gives "1.50KB", and larger values stay in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes skip the decimals; Locale.US keeps the dot as the separator.
        return unit == 0 ? size + "B" : String.format(Locale.US, "%." + decimals + "f%s", value, units[unit]);
    }

    /**
     * A protocol-relative image address ("//host/...") gets https. With the setting
     * "elnoren.server" set, the address goes to that server, keeping its path and query.
     */
    public static String buildImageUrl(String url) {
        if (url != null && url.startsWith("//")) {
            url = "https:" + url;
        }
        String server = System.getProperty("elnoren.server");
        if (url != null && server != null) {
            Uri uri = Uri.parse(url);
            // Drops scheme, host and port and prefixes the server string; a null address passes
            // through unchanged.
            url = server + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
        }
        return url;
    }

    public static boolean isNetworkAvailable(Context context) {
        return UserAgentHolder.isNetworkConnected(context);
    }
}
