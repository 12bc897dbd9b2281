/*
 * Picks a drawable for a cloud-disk file from its lowercase suffix: video suffixes first, then
 * image suffixes through CloudImageUtil, otherwise a default.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;

import com.elnoren.mobile.R;

import java.util.Locale;

/**
 * The local icon of a cloud-disk file, chosen by its suffix.
 */
public class CloudFileIcons {

    public static int getIconResId(Context context, AttCloudDiskFile file) {
        String suffix = getSuffix(file.getName());
        if ("mp4".equals(suffix) || "avi".equals(suffix) || "mov".equals(suffix)) {
            return R.drawable.ic_file_video;
        } else if (CloudImageUtil.isImage(file)) {
            return R.drawable.ic_file_image;
        }
        return R.drawable.ic_resource_default;
    }

    static String getSuffix(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        // Takes the text after the last dot and lowercases it with Locale.US: "Clip.MP4" gives
        // "mp4", "a.tar.gz" gives "gz", and a name ending in a dot gives "".
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }
}
