/*
 * Checks InviteCodeManager, the shared holder of invite codes, against the stub server. A failed
 * fetch must reach the bound observer's onError and must not block later fetches. An answer that
 * arrives after logout must not be stored for the guest. InviteCodeResultParser must map three
 * shapes of answer. Each test starts from a new manager singleton and a newly initialised
 * AccountManager, so cached codes and login state never carry from one test into the next.
 */
package com.elnoren.mobile.study.home;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        forgetAccountManager();
        // Clears the private static instance field, so getInstance builds a new manager for this
        // test. Without this it would return one that still holds observers or codes from an
        // earlier test.
        Field instance = InviteCodeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
    }

    @Test
    public void aNetworkFailureReachesTheObserversAndTheNextFetchIsSent() throws Exception {
        final List<String> errors = new ArrayList<>();
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The observer is tied to a live activity as its owner. onError records every message and
        // returns true, and the test counts these calls to know when each answer has come back.
        InviteCodeManager.getInstance().bindObserver(owner, new InviteCodeCallback() {
            @Override
            public void onDataChanged() {
            }

            @Override
            public boolean onError(String errorMessage) {
                errors.add(errorMessage);
                return true;
            }
        });
        String server = System.getProperty(StubServer.PROPERTY);
        // Nothing answers on port 1 of the loopback address, so the fetch ends in the
        // network-error message asserted below. The finally block restores the server address even
        // when the wait times out; otherwise every later request in the run would fail too.
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:1");
        try {
            InviteCodeManager.getInstance().fetchInviteCodes(app);
            waitFor(() -> errors.size() == 1);
        } finally {
            System.setProperty(StubServer.PROPERTY, server);
        }
        assertEquals("网络异常，请稍后再试", errors.get(0));
        // The guest has no codes on the server: its answer arrives, so the fetch was sent.
        InviteCodeManager.getInstance().fetchInviteCodes(app);
        waitFor(() -> errors.size() == 2);
        assertEquals("用户不存在", errors.get(1));
    }

    @Test
    public void codesFetchedForAUserWhoLogsOutBeforeTheAnswerAreNotSavedForTheGuest() throws Exception {
        logIn("student1");
        final int[] changed = {0};
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InviteCodeManager.getInstance().bindObserver(owner, new InviteCodeCallback() {
            @Override
            public void onDataChanged() {
                changed[0]++;
            }

            @Override
            public boolean onError(String errorMessage) {
                return false;
            }
        });
        // fetchInviteCodes has to return before its answer arrives, so the logout that follows
        // happens while student1's request is still out. The observer is still told once, yet the
        // guest's cached list stays empty.
        InviteCodeManager.getInstance().fetchInviteCodes(app);
        // The user logs out while the request is on its way; student1's answer (4 codes) comes after.
        AccountManager.getInstance().clearAllAccountState();
        assertTrue(AccountManager.getInstance().isGuest());
        waitFor(() -> changed[0] == 1);
        assertEquals(0, InviteCodeManager.getInstance().loadInviteCodeData(app).getList().size());
    }

    /**
     * Wraps a JSON string in an OkHttp body typed application/json, as a server response would
     * arrive, and runs it through the parser.
     */
    private static InviteCodeResult parse(String json) throws Exception {
        return new InviteCodeResultParser().parseInviteCodeResult(
                ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void aSwitchAnswerCarriesItsConfigAndAnErrorKeepsItsCodeWithoutAPayload() throws Exception {
        InviteCodeResult switched = parse("{\"result\":1,\"msg\":\"ok\",\"data\":{\"homeConfig\":{\"dwcode\":\"100001\",\"isActive\":1}}}");
        assertEquals("100001", switched.getData().getHomeConfig().getDwcode());
        assertEquals("ok", switched.getMsg());

        InviteCodeResult disabled = parse("{\"result\":0,\"errorCode\":-4,\"errorMsg\":\"邀请码已停用\",\"msg\":\"停用\"}");
        assertEquals(-4, disabled.getErrorCode());
        assertEquals("邀请码已停用", disabled.getErrorMsg());
        assertNull(disabled.getData());

        // With errorCode -2, msg arrives as an object and the parser treats it as the payload, so
        // its newfname comes back through getData. The errorCode -4 answer above instead keeps
        // errorCode and errorMsg and leaves data null.
        InviteCodeResult other = parse("{\"result\":0,\"errorCode\":-2,\"msg\":{\"newfname\":\"示例二中\",\"loginid\":2}}");
        assertEquals("示例二中", other.getData().getNewfname());
    }
}
