/*
 * Drives the main tab screen through the Home tab's toolbar menu. The scan row and the
 * invitation-code row each start a screen for a result, and the test plays those results back to
 * check what the main screen opens next. setUp resets shared static state and initialises the
 * account manager before each test. chooseMenu clicks a popup row by its text, and pageUrl reads
 * the address last loaded by whichever web viewer fragment fills a fragment container. The single
 * test runs as a guest first and logs in halfway, so the order of its steps matters.
 */
package com.elnoren.mobile.main.ui;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.account.LoginActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.home.HomeActivity;
import com.elnoren.mobile.resource.home.HomeTabFragment;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.scan.ScanActivity;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;
import com.elnoren.widget.CToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        forgetAccountManager();
        // lastClickTime is a static field of CommonUtils, so it outlives a test. Setting it to 0
        // by reflection makes every test start clicking from the same state.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        app = RuntimeEnvironment.getApplication();
        // The menu's invitation-code row later reads the login state of this account manager. That
        // is why it is initialised here with this test's application.
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
    }

    /** Taps the Home toolbar's menu button, then the menu row {@code item}. */
    private void chooseMenu(HomeTabFragment home, String item) {
        // One second of main-looper time lets posted UI work run before the toolbar's menu button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CToolbar toolbar = home.getView().findViewById(R.id.toolbar);
        toolbar.getRightAction2().performClick();
        // The rows are read from the latest popup window the application showed, which the click
        // above must have opened. Each child is cast to TextView.
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // contentEquals compares the wanted label with the row's CharSequence text directly,
            // so a styled row still matches by its characters.
            if (item.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        // A label with no matching row fails the test instead of silently clicking nothing.
        throw new AssertionError("no menu row " + item);
    }

    private static String pageUrl(FragmentActivity activity, HomeTabFragment home) {
        // When home is null the viewer is looked up in the activity's own container, as in a
        // standalone viewer activity; otherwise it is looked up in the Home fragment's child
        // container.
        WebAppViewerFragment web = (WebAppViewerFragment) (home == null
                ? activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                : home.getChildFragmentManager().findFragmentById(R.id.fragment_container));
        // Returns null while the fragment or its WebView does not exist yet, so callers can poll
        // it with waitFor.
        return web == null || web.getWebView() == null ? null : shadowOf(web.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void theHomeMenuOpensScanAndInviteCodeAndTheirResultsReachTheMainScreen() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final HomeTabFragment home = (HomeTabFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // The Home page must have loaded a real page before the menu is used; the blank page still
        // counts as not loaded.
        waitFor(() -> pageUrl(main, home) != null && !pageUrl(main, home).equals("about:blank"));
        ShadowActivity shadowMain = shadowOf(main);

        // Scan: the scan screen opens for 991, and a scanned address opens in the web viewer.
        chooseMenu(home, "扫一扫");
        ShadowActivity.IntentForResult scan = shadowMain.getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(991, scan.requestCode);
        assertTrue(((ScanOptions) scan.intent.getSerializableExtra("options")).isEnabled());
        String address = "https://home.portal.example/home/unit?dwcode=100001";
        // Delivering RESULT_OK with the scanned text under "result" makes the main screen start
        // WebAppCommonViewer. Its intent is the next one started.
        shadowMain.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", address));
        Intent viewer = shadowMain.getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer is built from that very intent, so both its title and its loaded page must
        // equal the scanned address.
        WebAppCommonViewer page = Robolectric.buildActivity(WebAppCommonViewer.class, viewer).setup().get();
        assertEquals(address, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(address, pageUrl(page, null));

        // Invite code: a guest is asked to log in first.
        chooseMenu(home, "邀请码");
        // For a guest the row starts LoginActivity. That start is read from the application's
        // shadow, not the main activity's.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The listener does nothing; the test polls isLoggedIn instead of relying on callbacks.
        AccountManager.getInstance().login(main, "teacher1", "123456", new LoginListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
            }
        });
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        chooseMenu(home, "邀请码");
        ShadowActivity.IntentForResult invite = shadowMain.getNextStartedActivityForResult();
        assertEquals(InvitationCodeActivity.class.getName(), invite.intent.getComponent().getClassName());
        // Once logged in, the same row starts InvitationCodeActivity for a result with request
        // code 889.
        assertEquals(889, invite.requestCode);

        // A new code entered there is added, and the main screen opens the new home page.
        final InvitationCodeActivity codeScreen = Robolectric.buildActivity(InvitationCodeActivity.class, invite.intent).setup().get();
        ((EditText) codeScreen.findViewById(R.id.et_value)).setText("100002");
        codeScreen.findViewById(R.id.btn_ok).performClick();
        // The code screen finishes only after its OK handling completes, so isFinishing is polled
        // before its result code is read.
        waitFor(codeScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).getResultCode());
        // Results are not routed back on their own here, so the main screen receives RESULT_OK by
        // hand. No data intent is needed for it to start HomeActivity.
        shadowMain.receiveResult(invite.intent, Activity.RESULT_OK, null);
        Intent homePage = shadowMain.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homePage.getComponent().getClassName());
        final HomeActivity unitHome = Robolectric.buildActivity(HomeActivity.class, homePage).setup().get();
        final HomeTabFragment unitFragment = (HomeTabFragment) unitHome.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // HomeActivity holds its HomeTabFragment in android.R.id.content. Its page address must
        // carry the new code 100002 together with a colour parameter.
        waitFor(() -> "https://home.portal.example/home/unit?dwcode=100002&customizecolor=0x3366cc".equals(pageUrl(unitHome, unitFragment)));
        CToolbar toolbar = unitFragment.getView().findViewById(R.id.toolbar);
        assertEquals("示例大学", toolbar.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, toolbar.getLeftAction().getVisibility());
    }
}
