package com.elnoren.mobile;

import android.app.Application;

/**
 * The app's process: sets up what every screen needs before the first one opens.
 */
public class ElnorenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
