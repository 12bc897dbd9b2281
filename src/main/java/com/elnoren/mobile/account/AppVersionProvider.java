/*
 * Reports the app's version name: the task passed to TaskRunner reads versionName from the package
 * manager's information on the app's own package, with null given alongside it.
 */
package com.elnoren.mobile.account;

import android.content.Context;

import com.elnoren.study.account.AccountTokenProvider;
import com.elnoren.util.ResultTask;
import com.elnoren.util.TaskRunner;

/**
 * The app's version name, from its manifest.
 */
public class AppVersionProvider implements AccountTokenProvider {
    private final Context context;

    public AppVersionProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getVersionName() {
        return TaskRunner.execute(null, new ResultTask<String>() {
            @Override
            public String run() throws Throwable {
                // Flags 0 asks for the basic package information only, which includes versionName.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        });
    }
}
