/*
 * Screen actions the account module hands to the app to perform; every method returns void, so
 * none reports an outcome to its caller.
 */
package com.elnoren.study.account;

import android.content.Context;

/**
 * The app's screens that the account manager opens; the app gives its own to
 * {@link AccountManager#init}.
 */
public interface AccountUi {
    /**
     * Opens a page of a module; {@code context} may be null.
     */
    void handleUrl(Context context, String url);

    /**
     * Asks a guest to log in before going on.
     */
    void startAuthentication();

    void startLoginActivity();

    /**
     * Opens the page where the user proves who they are.
     */
    void openCertificationUrl(String url);
}
