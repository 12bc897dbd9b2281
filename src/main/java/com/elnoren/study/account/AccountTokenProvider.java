/*
 * Supplies the running app's version name as a plain string.
 */
package com.elnoren.study.account;

/**
 * Tells the account manager which version of the app runs.
 */
public interface AccountTokenProvider {
    String getVersionName();
}
