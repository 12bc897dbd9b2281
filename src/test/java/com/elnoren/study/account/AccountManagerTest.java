/*
 * Robolectric tests for AccountManager running against a stub server. setUp starts the server and
 * forgets the AccountManager singleton, so each test calls init itself. The tests cover init
 * without a version provider keeping a stored account, an SSO ticket login followed by auto-login
 * on a simulated restart, and an account listener reading the logged-in name.
 */
package com.elnoren.study.account;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.network.HttpClientFactory;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        forgetAccountManager();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void withoutAVersionProviderTheLegacyCleanUpLeavesTheStoredAccount() {
        // The account JSON is stored before init, so init finds it already saved.
        AccountPrefs.saveAccountJson(app, "{\"uid\":\"1001\",\"puid\":\"2001\",\"name\":\"李雷\"}");
        // The two-argument init passes no version provider, and the stored name must survive it.
        AccountManager.init(app, new AppAccountUi(app));
        assertEquals("李雷", AccountManager.getInstance().getAccount().getName());
    }

    @Test
    public void aTicketLogsInAndTheNextStartGoesOnWithItsSession() throws Exception {
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
        // A raw POST to the SSO login endpoint returns JSON whose "url" field is the certification
        // URL passed to loginWithCertificationUrl.
        String login = HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url(AccountApi.SSO + "sso/login")
                .post(new FormBody.Builder().add("uname", "teacher1").add("password", "123456").build())
                .build()).execute().body().string();
        AccountManager.getInstance().loginWithCertificationUrl(JsonParser.parseString(login).getAsJsonObject().get("url").getAsString());
        waitFor(loggedIn());
        assertEquals("韩梅梅", AccountManager.getInstance().getAccount().getName());

        // The next start: a stored account whose name is out of date, and the session's cookie.
        forgetAccountManager();
        // The stored name "old" differs from the server's, so the final assert shows the name came
        // from the session and not from the prefs.
        AccountPrefs.saveAccountJson(app, "{\"uid\":\"1002\",\"puid\":\"2002\",\"name\":\"old\"}");
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app)).tryAutoLogin();
        // This waits for the auto-login to stop running rather than for a non-guest state.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AccountManager.getInstance().isLoggingIn();
            }
        });
        assertEquals("韩梅梅", AccountManager.getInstance().getAccount().getName());
    }

    @Test
    public void aReadyListenerReadsTheAccountThatLoggedIn() throws Exception {
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the lambda record the name it saw.
        String[] seen = new String[1];
        // The name is read inside the callback, so it reflects the account at the moment the
        // listener fires.
        AccountManager.getInstance().addAccountListener(screen, () -> seen[0] = AccountManager.getInstance().getAccount().getName());
        AccountManager.getInstance().login(screen, "teacher1", "123456", null);
        waitFor(() -> seen[0] != null);
        assertEquals("韩梅梅", seen[0]);
    }

    private static Callable<Boolean> loggedIn() {
        // The poll turns true once the manager no longer reports a guest.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AccountManager.getInstance().isGuest();
            }
        };
    }
}
