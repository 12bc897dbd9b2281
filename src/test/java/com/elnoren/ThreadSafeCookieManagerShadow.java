/*
 * Replaces CookieManager.getInstance in Robolectric so that creating the manager and swapping its
 * store happen under one lock, with the cookie list turned into a copy-on-write list.
 */
package com.elnoren;

import android.webkit.CookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's cookie manager, as thread-safe as Android's own: the app reads and writes cookies on
 * OkHttp's threads, while Robolectric makes its manager lazily without a lock and keeps the
 * cookies in a plain list, so a cookie (the SSO session) could be lost under load. Registered in
 * robolectric.properties; Robolectric still resets the manager between tests.
 */
@Implements(CookieManager.class)
public class ThreadSafeCookieManagerShadow extends ShadowCookieManager {

    @Implementation
    protected static CookieManager getInstance() {
        // Locking on the shadow class means the manager is created once even when several threads
        // ask at the same time.
        synchronized (ShadowCookieManager.class) {
            CookieManager manager = ShadowCookieManager.getInstance();
            List<?> store = ReflectionHelpers.getField(manager, "store");
            // The list is copied only while it is not yet converted, so stored cookies are kept
            // and later calls do no extra work.
            if (!(store instanceof CopyOnWriteArrayList)) {
                ReflectionHelpers.setField(manager, "store", new CopyOnWriteArrayList<>(store));
            }
            return manager;
        }
    }
}
