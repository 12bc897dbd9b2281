/*
 * Listener for InviteCodeManager: one call when the cached codes change, and one when a fetch
 * fails.
 */
package com.elnoren.mobile.study.home;

/**
 * Told by {@link InviteCodeManager} when the cached invite codes change or a fetch fails.
 */
public interface InviteCodeCallback {
    void onDataChanged();

    /**
     * @return true when the error was handled, so later callbacks are not told
     */
    boolean onError(String errorMessage);
}
