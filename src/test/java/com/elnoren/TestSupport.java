package com.elnoren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.study.account.AccountManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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
}
