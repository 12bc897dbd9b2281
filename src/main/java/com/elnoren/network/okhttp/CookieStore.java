package com.elnoren.network.okhttp;

import okhttp3.CookieJar;

/**
 * The cookie store an OkHttp client of the app reads and writes.
 */
public interface CookieStore extends CookieJar {
}
