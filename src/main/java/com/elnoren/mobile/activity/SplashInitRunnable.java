/*
 * Runs the app-wide AppInitializer for the given application as a Runnable. Any Throwable from
 * init is printed and swallowed rather than rethrown, so the calling thread carries on.
 */
package com.elnoren.mobile.activity;

import android.app.Application;

import com.elnoren.mobile.app.AppInitializer;

class SplashInitRunnable implements Runnable {
    final SplashActivity activity;
    final Application application;

    SplashInitRunnable(SplashActivity activity, Application application) {
        this.activity = activity;
        this.application = application;
    }

    @Override
    public void run() {
        try {
            AppInitializer.getInstance().init(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
