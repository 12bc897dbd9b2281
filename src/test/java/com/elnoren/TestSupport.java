/*
 * Helpers for Robolectric tests: a wait that drives the main looper until a condition holds, a
 * reflective reset of process-wide singletons, and a login that chains the two. logIn first
 * forgets AccountManager, initialises it against this test's application, posts the login form,
 * hands the returned certification URL to AccountManager and waits until it is no longer a guest.
 */
package com.elnoren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

public class TestSupport {

    /**
     * Runs the main looper's posted work until {@code condition} holds (10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition has failed, so a condition that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Sleeping lets background threads such as OkHttp's make progress; idle then runs
            // whatever they posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * AccountManager lives as long as the process, while each test has its own application:
     * forget the instance so that the next init binds to this test's application.
     */
    public static void forgetAccountManager() throws Exception {
        forget(AccountManager.class);
    }

    /**
     * Forgets the process-wide instance (static field "instance") of {@code singleton}, so that
     * its next use makes a new one.
     */
    public static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field is static; a class without a field named instance
        // throws NoSuchFieldException.
        instance.set(null, null);
    }

    /**
     * A fresh AccountManager for this test's application, logged in as {@code uname} (password
     * 123456) through the stand-in SSO server, which must be running.
     */
    public static void logIn(String uname) throws Exception {
        forgetAccountManager();
        AccountManager.init(RuntimeEnvironment.getApplication(), new AppAccountUi(RuntimeEnvironment.getApplication()),
                new AppVersionProvider(RuntimeEnvironment.getApplication()));
        String login = HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("https://sso.study.example/sso/login")
                .post(new FormBody.Builder().add("uname", uname).add("password", "123456").build())
                .build()).execute().body().string();
        // The login response is JSON whose url member carries the certification URL.
        AccountManager.getInstance().loginWithCertificationUrl(
                JsonParser.parseString(login).getAsJsonObject().get("url").getAsString());
        waitFor(() -> !AccountManager.getInstance().isGuest());
    }
}
