/*
 * init turns on cookie acceptance in the process-wide CookieManager, which every WebView of the
 * app shares, so one call is enough.
 */
package com.elnoren.mobile.webapp;

import android.app.Application;
import android.webkit.CookieManager;

/**
 * Web pages of the app share the HTTP client's cookies, so WebViews must accept them.
 */
public class WebAppManager {
    private WebAppManager() {
    }

    public static void init(Application application) {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
