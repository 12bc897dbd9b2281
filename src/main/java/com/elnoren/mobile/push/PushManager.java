/*
 * Holds one eagerly created instance; register saves the current account's puid through
 * PreferenceUtil with the strings push and puid, and each later call overwrites it.
 */
package com.elnoren.mobile.push;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.elnoren.util.PreferenceUtil;

/**
 * Push registration of the logged-in user. No push service can be reached here: registering
 * records which user this device receives messages for.
 */
public class PushManager {
    private static PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void register(Context context) {
        PreferenceUtil.putString(context, "push", "puid", AccountManager.getInstance().getAccount().getPuid());
    }
}
