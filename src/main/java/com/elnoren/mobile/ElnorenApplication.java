/*
 * Prepares process-wide services once, in order, before any screen opens: context holders, then
 * accounts with auto-login, then the pending log upload, statistics, the reminder callback and a
 * delayed editor update check. Everything runs on the main thread inside onCreate, so slow work
 * here holds back the first screen.
 */
package com.elnoren.mobile;

import android.app.Application;

import com.elnoren.core.AppContexts;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.bridge.reminder.ReminderActionHandler;
import com.elnoren.mobile.bridge.statistics.AccountStatisticsProvider;
import com.elnoren.mobile.editor.manager.EditorUpdateManager;
import com.elnoren.mobile.fanya.IClassLogManager;
import com.elnoren.reminder.util.ReminderManager;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.statistics.StatisticsManager;
import com.umeng.socialize.utils.ContextUtil;

/**
 * The app's process: sets up what every screen needs before the first one opens.
 */
public class ElnorenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Both context holders receive this Application first, ahead of every manager initialised
        // below.
        ContextUtil.setContext(this);
        AppContexts.init(this);
        AccountManager.init(this, new AppAccountUi(this), new AppVersionProvider(this));
        // A stored account goes on with its SSO session.
        AccountManager.getInstance().tryAutoLogin();
        // Micro-course logs that an earlier run could not upload.
        IClassLogManager.getInstance().uploadPending(this);
        StatisticsManager.init(this, new AccountStatisticsProvider());
        // A tapped reminder opens its topic, note, notice, live or chat link.
        ReminderManager.setCallback(new ReminderActionHandler());
        // The note editor's page is brought up to date with the server's version.
        EditorUpdateManager.getInstance(this).checkUpdateDelayed(3000);
    }
}
