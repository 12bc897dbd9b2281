package com.elnoren.util;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    /** Where videos are cached; shared videos wait in its {@code temp} folder. */
    public static final File VIDEO_ROOT_DIR = new File(Environment.getExternalStorageDirectory(), "elnoren/video");

    private AppConstants() {
    }
}
