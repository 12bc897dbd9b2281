/*
 * Wraps the activity's checkInit call as a ResultTask. run returns that Boolean result, and any
 * Throwable it raises propagates to the caller.
 */
package com.elnoren.mobile.activity;

import com.elnoren.util.ResultTask;

class SplashCheckTask implements ResultTask {
    final SplashActivity activity;

    SplashCheckTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object run() throws Throwable {
        return check();
    }

    public Boolean check() throws Throwable {
        return activity.checkInit();
    }
}
