/*
 * Before the normal start runs, clears four managers through TestSupport.forget and resets
 * CommonUtils' private static lastClickTime to 0 by reflection, then calls super.onCreate.
 */
package com.elnoren.mobile;

import com.android.common.utils.CommonUtils;
import com.elnoren.TestSupport;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.editor.manager.EditorUpdateManager;
import com.elnoren.study.account.AccountManager;

import java.lang.reflect.Field;

/**
 * The app's process for one test (robolectric.properties). Robolectric makes a new application
 * for each test, while the managers that the start makes live as long as the JVM: they are
 * forgotten first, so that the start binds new ones to this application, as a real process start
 * does. Otherwise the start's auto log-in ran with the last test's account manager, and its late
 * answer ("未登录") could end the log-in of the next test; the editor's page was looked up in
 * the last test's files; a test that waits for its account's conversations found those of the
 * last test's account; and a live card of the last test, still subscribed, kept a new card's
 * status from being polled. The last tap's time is forgotten too: Robolectric's clock starts
 * again with each test, so a tap of the last test, later on its clock, made this test's first tap
 * a repeated one.
 */
public class TestElnorenApplication extends ElnorenApplication {

    @Override
    public void onCreate() {
        // Any failure here, such as a missing field, stops the application with
        // IllegalStateException rather than leaving old state in place.
        try {
            TestSupport.forget(AccountManager.class);
            TestSupport.forget(EditorUpdateManager.class);
            TestSupport.forget(ConversationManager.class);
            TestSupport.forget(LiveStatusManager.class);
            Field lastClickTime = CommonUtils.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            // A null target works for setLong only because the field is static.
            lastClickTime.setLong(null, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Called last, so the start creates its managers after the old ones were forgotten.
        super.onCreate();
    }
}
