package com.elnoren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

public class TestSupport {

    /**
     * Runs the main looper's posted work until {@code condition} holds (10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * AccountManager lives as long as the process, while each test has its own application:
     * forget the instance so that the next init binds to this test's application.
     */
    public static void forgetAccountManager() throws Exception {
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Logs {@code uname} (password 123456) in at the stand-in SSO server, for this test's
     * application.
     */
    public static void logIn(Application app, String uname) throws Exception {
        forgetAccountManager();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
        String login = HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("https://sso.study.example/sso/login")
                .post(new FormBody.Builder().add("uname", uname).add("password", "123456").build())
                .build()).execute().body().string();
        AccountManager.getInstance().loginWithCertificationUrl(
                JsonParser.parseString(login).getAsJsonObject().get("url").getAsString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AccountManager.getInstance().isGuest();
            }
        });
    }
}
