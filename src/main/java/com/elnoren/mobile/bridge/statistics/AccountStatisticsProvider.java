/*
 * Supplies the statistics module with the current account's uid and fid, read from AccountManager
 * on each call. The Context argument is not used.
 */
package com.elnoren.mobile.bridge.statistics;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.statistics.StatisticsUserProvider;

/**
 * 账号相关数据提供者
 */
public class AccountStatisticsProvider extends StatisticsUserProvider {

    @Override
    public String getUid2(Context context) {
        return AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public String getFid2(Context context) {
        return AccountManager.getInstance().getAccount().getFid();
    }
}
