/*
 * Lets OkHttp share the WebView's cookie store through CookieHelper, so that HTTP requests and web
 * pages see the same cookies. saveFromResponse turns each OkHttp Cookie into its string form and
 * writes the whole list under the response url. loadForRequest reads the WebView cookie string for
 * the request url and parses each part back into a Cookie. Both do their work inside tasks run by
 * TaskRunner.
 */
package com.elnoren.network;

import com.elnoren.network.okhttp.CookieStore;
import com.elnoren.network.util.CookieHelper;
import com.elnoren.util.ResultTask;
import com.elnoren.util.StringUtils;
import com.elnoren.util.Task;
import com.elnoren.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieStore {

    @Override
    public void saveFromResponse(final HttpUrl url, final List<Cookie> cookies) {
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                // A null url or cookie list drops the save without any error.
                if (url != null && cookies != null) {
                    List<String> cookieList = new ArrayList<>();
                    for (Cookie cookie : cookies) {
                        // Cookie.toString gives the Set-Cookie form, with attributes such as
                        // domain and path, which the WebView store accepts.
                        cookieList.add(cookie.toString());
                    }
                    CookieHelper.setCookies(url.toString(), cookieList);
                }

            }
        });
    }

    @Override
    public List<Cookie> loadForRequest(final HttpUrl url) {
        return TaskRunner.execute(new ArrayList<Cookie>(), new ResultTask<List<Cookie>>() {
            @Override
            public List<Cookie> run() throws Throwable {
                return load();
            }

            List<Cookie> load() throws Throwable {
                List<Cookie> list = new ArrayList<>();
                // The WebView returns only name=value pairs joined by "; ", for example "a=1;
                // b=2".
                String cookies = CookieHelper.getCookie2(url.toString());
                if (StringUtils.isNotEmpty(cookies)) {
                    // "a=1; b=2" splits into "a=1" and " b=2".
                    String[] vals = cookies.split(";");
                    for (String val : vals) {
                        // Parsing against the request url makes domain and path default to that
                        // url; parts that cannot be parsed come back null and are skipped.
                        Cookie cookie = Cookie.parse(url, val);
                        if (cookie != null) {
                            list.add(cookie);
                        }
                    }
                }
                // With no stored cookies this is an empty list.
                return list;
            }
        });
    }
}
