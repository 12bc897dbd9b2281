/*
 * Maps an image URL to a file path in the app's cache directory.
 */
package com.fanzhou.cache;

import com.elnoren.core.AppContexts;

import java.io.File;

/**
 * 缓存文件的位置。
 */
public class CacheUtil {
    public static String getImageCachePath(String url) {
        File dir = new File(AppContexts.getContext().getCacheDir(), "images");
        dir.mkdirs();
        // The name is the URL's hash in hex plus its length, to lower collisions; a hash of -1
        // gives "ffffffff_" followed by the length.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length()).getAbsolutePath();
    }
}
