/*
 * Creates the video folder and any missing parents; a folder that already exists is left alone.
 */
package com.elnoren.video.config;

import android.app.Application;

import com.elnoren.util.AppConstants;

/**
 * Sets up the video cache: its folder must exist before a video is cached.
 */
public class VideoCacheConfig {
    private VideoCacheConfig() {
    }

    public static void init(Application application) {
        AppConstants.VIDEO_ROOT_DIR.mkdirs();
    }
}
