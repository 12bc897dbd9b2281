/*
 * Checks AccountManager.requireLogin with a freshly initialized manager. It starts LoginActivity;
 * a wrong password leaves an error message and guest state, and the right one logs in, finishes
 * the screen and runs the pending LoginAction.
 */
package com.elnoren.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Drops the account manager of earlier tests before init, so this test starts as a guest.
        forgetAccountManager();
        app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
    }

    @Test
    public void aJobThatNeedsLoginRunsAfterLoggingInOnTheLoginScreen() throws Exception {
        // A one-element array lets the anonymous LoginAction set a flag, since captured locals
        // must be effectively final.
        final boolean[] ran = {false};
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccountManager.getInstance().requireLogin(host, new LoginAction() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Built with the started Intent, so the extras requireLogin put there reach the login
        // screen.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        final TextView message = login.findViewById(R.id.message);

        ((EditText) login.findViewById(R.id.account)).setText("student1");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The answer arrives asynchronously. The test waits for any text, then checks the exact
        // message and that the account is still a guest.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getText().length() > 0;
            }
        });
        assertEquals("用户名或密码错误", message.getText().toString());
        assertTrue(AccountManager.getInstance().isGuest());

        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // Success shows as the login screen finishing; by then the account name, the logged-in
        // state and the action's flag must all be set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("李雷", AccountManager.getInstance().getAccount().getName());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertTrue(ran[0]);
    }
}
