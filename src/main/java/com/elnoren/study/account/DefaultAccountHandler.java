/*
 * Checks whether an SSO cookie is there, after first restoring the cookies kept by the old
 * version.
 */
package com.elnoren.study.account;

import com.elnoren.network.util.CookieHelper;

/**
 * Readies the SSO session that a log-in without a password goes on with.
 */
class DefaultAccountHandler {

    /**
     * Puts the SSO cookies kept from an old version back into the cookie store.
     *
     * @return whether there is an SSO cookie to go on with
     */
    boolean isComplete() {
        // This has to run before the cookie check, or cookies held only by the old version would
        // not be counted.
        AccountManager.getInstance().uploadOldAccounts();
        return !CookieHelper.getCookieList(AccountApi.SSO).isEmpty();
    }
}
