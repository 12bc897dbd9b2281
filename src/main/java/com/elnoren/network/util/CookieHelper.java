/*
 * Static helpers that add, read, parse and remove cookies in the WebView CookieManager, which
 * keeps them for each url. The add and clear methods run their work as TaskRunner tasks, so they
 * return to the caller without any result. The read methods get their value from
 * TaskRunner.execute. getCookieList is built on getCookie2: it parses each "; "-separated pair
 * against the url and gives it back as a full Set-Cookie string.
 */
package com.elnoren.network.util;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.elnoren.util.ResultTask;
import com.elnoren.util.StringUtils;
import com.elnoren.util.Task;
import com.elnoren.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * add/modify/get/delete cookies
 * */
public class CookieHelper {
    private CookieHelper(){}

    /**
     * 移除webview的cookies
     * */
    public static void clearCookies(final ValueCallback<Boolean> callback) {
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                // API 21 and above remove cookies asynchronously and report through the callback,
                // then flush to storage; older versions use the removeAllCookie and
                // CookieSyncManager calls, where the callback is never used.
                if (Build.VERSION.SDK_INT >= 21) {
                    CookieManager.getInstance().removeAllCookies(callback);
                    CookieManager.getInstance().flush();
                } else {
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    CookieSyncManager.getInstance().startSync();
                }
            }
        });
    }

    /**
     * 更新webview的cookie
     * @param url 地址
     * @param cookie cookie
     * */
    public static void setCookie(final String url, final String cookie) {
        // A null url or cookie returns at once and schedules no task.
        if (url == null || cookie == null) {
            return;
        }
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url, cookie);
            }
        });
    }

    /**
     * 更新webview的cookies
     * @param url 地址
     * @param cookies cookies
     * */
    public static void setCookies(final String url, final List<String> cookies) {
        if (url == null || cookies == null) {
            return;
        }
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Null entries are skipped, so a list holding some nulls still stores the rest.
                for (String cookie : cookies) {
                    if (cookie != null) {
                        cookieManager.setCookie(url, cookie);
                    }
                }
                // Writes the new cookies to persistent storage: flush on API 21 and above,
                // CookieSyncManager.sync below.
                if (Build.VERSION.SDK_INT >= 21) {
                    cookieManager.flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            }
        });
    }

    /**
     * 获取webview的cookie
     * @param url 地址
     * @return cookie
     * */
    public static String getCookie2(final String url) {
        // A null url returns null without asking the CookieManager; any other url returns its
        // "name=value; name2=value2" string, or whatever TaskRunner gives for the null default.
        if (url == null) {
            return null;
        } else {
            return TaskRunner.execute(null, new ResultTask<String>() {
                @Override
                public String run() throws Throwable {
                    return load();
                }

                String load() {
                    return CookieManager.getInstance().getCookie(url);
                }
            });
        }
    }

    /**
     * Parses the webview cookies of the url into a list of cookie strings.
     * */
    public static List<String> getCookieList(final String url) {
        return TaskRunner.execute(new ArrayList<String>(), new ResultTask<List<String>>() {
            @Override
            public List<String> run() throws Throwable {
                return load();
            }

            List<String> load() throws Throwable {
                List<String> list = new ArrayList<>();
                // Goes through getCookie2, so a null url or a url with no cookies yields the empty
                // list.
                String cookies = getCookie2(url);
                if (StringUtils.isNotEmpty(cookies)) {
                    String[] vals = cookies.split(";");
                    for (String val : vals) {
                        // Each pair is parsed with the url as origin, so domain and path default
                        // to that url.
                        Cookie cookie = Cookie.parse(HttpUrl.parse(url), val);
                        if (cookie != null) {
                            // toString adds attributes, so "a=1" comes back in Set-Cookie form,
                            // such as "a=1; path=/".
                            String cookieStr = cookie.toString();
                            if (StringUtils.isNotEmpty(cookieStr)) {
                                list.add(cookieStr);
                            }
                        }
                    }
                }
                return list;
            }
        });
    }
}
