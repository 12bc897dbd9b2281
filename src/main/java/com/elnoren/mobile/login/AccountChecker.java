/*
 * Runs synchronously: onStart and then onResult are called back to back on the caller's thread.
 * onResult gets 1 for a guest and 0 otherwise.
 */
package com.elnoren.mobile.login;

import android.app.Activity;
import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.ToastUtil;

/**
 * Checks that the user may publish (a public note): a logged-in account. The callback hears the
 * start and the result, 0 when the check passed.
 */
public class AccountChecker {

    public interface Callback {
        void onStart();

        void onResult(int type);
    }

    public void check(Context context, Activity activity, Callback callback) {
        callback.onStart();
        callback.onResult(AccountManager.getInstance().isGuest() ? 1 : 0);
    }

    /**
     * Only shows a toast; it does not open any login screen.
     */
    public static void showFailure(Context context) {
        ToastUtil.showToast(context, "请先登录");
    }
}
