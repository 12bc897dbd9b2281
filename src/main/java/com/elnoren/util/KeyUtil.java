/*
 * Derives a resource key as the MD5 hex of the url.
 */
package com.elnoren.util;

/**
 * 由链接生成资源的 key。
 */
public class KeyUtil {
    public static String generate(String url) {
        return Md5Utils.md5(url);
    }
}
