package com.elnoren.util;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    /** Prefix of the app's broadcast actions. */
    public static final String ACTION_PREFIX = "com.elnoren.mobile.";
    /** Where videos are cached; shared videos wait in its {@code temp} folder. */
    public static final File VIDEO_ROOT_DIR = new File(Environment.getExternalStorageDirectory(), "elnoren/video");

    private AppConstants() {
    }
}
