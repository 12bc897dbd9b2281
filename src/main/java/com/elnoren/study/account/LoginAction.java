/*
 * One no-argument unit of work with no result.
 */
package com.elnoren.study.account;

/**
 * Work that needs a logged-in user; run at once, or after the log-in.
 */
public interface LoginAction {
    void run();
}
