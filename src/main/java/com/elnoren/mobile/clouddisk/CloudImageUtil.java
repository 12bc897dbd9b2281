/*
 * Decides whether a cloud-disk file is an image by its suffix, and builds thumbnail URLs by
 * appending size and quality parameters.
 */
package com.elnoren.mobile.clouddisk;

import java.util.Locale;

/**
 * Cloud-disk pictures: which files are images, and the URL of a scaled thumbnail.
 */
public class CloudImageUtil {
    private static final String[] IMAGE_SUFFIXES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    public static boolean isImage(AttCloudDiskFile file) {
        String suffix = CloudFileIcons.getSuffix(file.getName());
        for (String s : IMAGE_SUFFIXES) {
            if (s.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static String getThumbnailUrl(String url, int width, int height, int quality) {
        // Uses "&" when the URL already has a query: "a.jpg?x=1" with 100, 80 and 75 gives
        // "a.jpg?x=1&w=100&h=80&q=75".
        return url + (url.contains("?") ? "&" : "?")
                + String.format(Locale.US, "w=%d&h=%d&q=%d", width, height, quality);
    }
}
