package com.elnoren.mobile;

import android.app.Application;

import com.elnoren.core.AppContexts;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.fanya.IClassLogManager;
import com.elnoren.study.account.AccountManager;

/**
 * The app's process: sets up what every screen needs before the first one opens.
 */
public class ElnorenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContexts.init(this);
        AccountManager.init(this, new AppAccountUi(this), new AppVersionProvider(this));
        // A stored account goes on with its SSO session.
        AccountManager.getInstance().tryAutoLogin();
        // Micro-course logs that an earlier run could not upload.
        IClassLogManager.getInstance().uploadPending(this);
    }
}
