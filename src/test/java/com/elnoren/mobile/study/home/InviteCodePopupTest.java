/*
 * Drives the Home page's invite code popup end to end in Robolectric against the stub server: a
 * logged-in account opens Home, taps the toolbar title, then taps, long-presses or deletes rows in
 * the popup's list. The helpers share one pattern. They run a simulated second of main-looper time
 * so posted work lands, then measure and lay out the RecyclerView so its rows exist as child
 * views, then find a row by its title and click it. Each test checks where the server's answer to
 * a tapped code leads: a new title, URL and colour, another screen, or a logout.
 */
package com.elnoren.mobile.study.home;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.LoginActivity;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.resource.home.HomeActivity;
import com.elnoren.mobile.resource.home.HomeTabFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;
import com.elnoren.widget.CToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InviteCodePopupTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        forgetAccountManager();
        // Dropping the manager singleton gives each test an empty code cache, with no observers
        // still bound to an earlier test's Home page.
        Field instance = InviteCodeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // lastClickTime is a static in CommonUtils and outlives a test. Setting it to zero keeps a
        // value left by an earlier test out of this test's clicks.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
    }

    /**
     * Logs in through the real AccountManager with the shared password, using a throwaway activity
     * as host. The listener does nothing, so the wait on isLoggedIn is what holds the test until
     * the login has finished.
     */
    private void logIn(String account) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccountManager.getInstance().login(host, account, "123456", new LoginListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
            }
        });
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
    }

    /** The Home page opened as the unit's home, with its title's invite code popup open. */
    private RecyclerView openPopup(HomeTabFragment home) throws Exception {
        // Runs a second of main-looper time first, so work the Home page has posted runs before
        // the title is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CToolbar toolbar = home.getView().findViewById(R.id.toolbar);
        toolbar.getTitleView().performClick();
        PopupWindow window = popupWindow(home);
        assertTrue(window.isShowing());
        final RecyclerView list = window.getContentView().findViewById(R.id.rv_invite_code);
        // The list counts as filled once the adapter holds more than two items. layOut runs on
        // every poll because the RecyclerView makes no child views until it has been measured and
        // laid out.
        waitFor(() -> layOut(list).getAdapter().getItemCount() > 2);
        return list;
    }

    private static RecyclerView layOut(RecyclerView list) {
        // Measures at exactly 480 px wide and at most 2000 px tall, then lays out at the measured
        // height. This creates a child view for every row that fits, which row() then searches; a
        // row beyond that height would have no view to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** Taps the row titled {@code title}, as the list shows it once pending updates are drawn. */
    private static void tapRow(RecyclerView list, String title) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(layOut(list), title).performClick();
    }

    /**
     * The fragment's homeDataManager field holds the InviteCodePopup whose private popupWindow is
     * read here. This lets the tests ask whether the popup is showing and dismiss it.
     */
    private static PopupWindow popupWindow(HomeTabFragment home) throws Exception {
        Field manager = HomeTabFragment.class.getDeclaredField("homeDataManager");
        manager.setAccessible(true);
        Field window = InviteCodePopup.class.getDeclaredField("popupWindow");
        window.setAccessible(true);
        return (PopupWindow) window.get(manager.get(home));
    }

    /**
     * Searches only the laid-out child views, matching the tv_title text exactly. On a miss, the
     * AssertionError lists each child's title (a dash where a child has none) and the adapter's
     * item count, so a failure shows what the list held instead.
     */
    private static View row(RecyclerView list, String title) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.tv_title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
            rows.append(titleView == null ? "-" : titleView.getText()).append(',');
        }
        throw new AssertionError("no row " + title + " in " + rows + " of " + list.getAdapter().getItemCount());
    }

    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static HomeTabFragment openHome() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The activity places HomeTabFragment directly in android.R.id.content. The wait also
        // covers the web fragment it adds to fragment_container, which pageUrl reads.
        final HomeTabFragment home = (HomeTabFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> home.getView() != null && home.getChildFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return home;
    }

    private static String pageUrl(HomeTabFragment home) {
        WebAppViewerFragment web = (WebAppViewerFragment) home.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        return shadowOf(web.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void switchingToACodeShowsItsHomePageAndDeletingRemovesItOnTheServerAndInTheCache() throws Exception {
        logIn("student1");
        final HomeTabFragment home = openHome();
        RecyclerView list = openPopup(home);
        assertEquals("100002", ((TextView) row(list, "示例大学").findViewById(R.id.tv_code)).getText().toString());

        tapRow(list, "示例大学");
        final CToolbar toolbar = home.getView().findViewById(R.id.toolbar);
        waitFor(() -> "示例大学".contentEquals(toolbar.getTitleView().getText()));
        // The URL's customizecolor 0x3366cc appears on the toolbar as 0xFF3366CC: the same red,
        // green and blue with full alpha.
        assertEquals("https://home.portal.example/home/unit?dwcode=100002&customizecolor=0x3366cc", pageUrl(home));
        assertEquals(0xFF3366CC, ((android.graphics.drawable.ColorDrawable) toolbar.getBackground()).getColor());
        assertFalse(popupWindow(home).isShowing());

        list = openPopup(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A long press puts the list into delete mode. The 应用 row must keep its delete icon
        // hidden, so that row cannot be deleted from here.
        row(layOut(list), "示例一中").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(layOut(list), "应用").findViewById(R.id.iv_delete).getVisibility());
        tap(row(list, "示例一中").findViewById(R.id.iv_delete));
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The deleted row is the one with code 100001. The local cache must drop it at once,
        // before any new fetch.
        for (InviteCode code : InviteCodeManager.getInstance().loadInviteCodeData(app).getList()) {
            assertFalse("100001".equals(code.getDwcode()));
        }
        // The server forgot it too: a fresh list from the server lacks it.
        InviteCodeManager.getInstance().clearInviteCodeCache(app);
        InviteCodeManager.getInstance().fetchInviteCodes(app);
        waitFor(() -> !InviteCodeManager.getInstance().loadInviteCodeData(app).getList().isEmpty());
        for (InviteCode code : InviteCodeManager.getInstance().loadInviteCodeData(app).getList()) {
            assertFalse("100001".equals(code.getDwcode()));
        }

        // The footer opens the "choose unit" page.
        list = openPopup(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The footer is clicked by position, as the last laid-out child, rather than by title.
        layOut(list).getChildAt(list.getChildCount() - 1).performClick();
        Intent page = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), page.getComponent().getClassName());
        assertEquals("选择单位", ((WebViewerParams) page.getSerializableExtra("webViewerParams")).getTitle());
    }

    @Test
    public void aCodeOfAnotherUnitSwitchesOnceThatUnitsAccountHasLoggedIn() throws Exception {
        logIn("teacher1");
        HomeTabFragment home = openHome();
        // When teacher1 taps a code of another unit, Home does not switch. Instead the popup
        // closes and ValidInvitationCodeActivity starts with that code in its inviteCode extra.
        tapRow(openPopup(home), "示例二中");
        waitFor(() -> !popupWindow(home).isShowing());
        Intent next = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(ValidInvitationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("200002", next.getStringExtra("inviteCode"));

        // The unit's account (student1) logs in there; the Home page gets its codes.
        ValidInvitationCodeActivity screen = Robolectric.buildActivity(ValidInvitationCodeActivity.class, next).setup().get();
        assertEquals("示例二中", screen.getTitle().toString());
        ((EditText) screen.findViewById(R.id.account)).setText("student1");
        ((EditText) screen.findViewById(R.id.password)).setText("123456");
        screen.findViewById(R.id.login).performClick();
        waitFor(screen::isFinishing);
        waitFor(() -> !InviteCodeManager.getInstance().loadInviteCodeData(app).getList().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Checked again (886), the code is added to the account (1) and the page follows it.
        shadowOf(home.getActivity()).receiveResult(next, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        CToolbar toolbar = home.getView().findViewById(R.id.toolbar);
        waitFor(() -> "示例二中".contentEquals(toolbar.getTitleView().getText()));
        assertEquals("邀请码添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("https://home.portal.example/home/unit?dwcode=200002&customizecolor=0xFFFFFF", pageUrl(home));
    }

    @Test
    public void theServersAnswersLeadToLoginCompletingInfoAndLogout() throws Exception {
        logIn("teacher1");
        HomeTabFragment home = openHome();
        // "Log in first" (3): the phone holds the account and the portal's cookie, but the SSO
        // session has ended.
        RecyclerView list = openPopup(home);
        // The session is ended only after the popup has loaded its list, so the list still came
        // back; only the tap meets the ended session.
        AccountRoutes.endSessions("teacher1");
        tapRow(list, "示例一中");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // LoginActivity is started from the application context, not from the Home activity, so
        // the check reads the application's shadow.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        popupWindow(home).dismiss();
        logIn("teacher1");

        // Complete info (4): the value goes to the portal, and the code, checked again (885),
        // switches and opens its unit's page.
        list = openPopup(home);
        // The row is tapped only once the apps.portal.example cookie exists again after the fresh
        // login.
        waitFor(() -> CookieManager.getInstance().getCookie("https://apps.portal.example/") != null);
        tapRow(list, "示例五中");
        waitFor(() -> !popupWindow(home).isShowing());
        Intent next = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(CompleteValueActivity.class.getName(), next.getComponent().getClassName());
        // The server's answer supplies the completion screen's title, here a request for a student
        // number, passed in the title extra.
        assertEquals("请填写学号", next.getStringExtra("title"));
        CompleteValueActivity screen = Robolectric.buildActivity(CompleteValueActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.et_value)).setText("20240001");
        screen.findViewById(R.id.btn_ok).performClick();
        waitFor(screen::isFinishing);
        shadowOf(home.getActivity()).receiveResult(next, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        CToolbar toolbar = home.getView().findViewById(R.id.toolbar);
        waitFor(() -> "示例五中".contentEquals(toolbar.getTitleView().getText()));
        assertEquals("https://home.portal.example/home/unit?dwcode=500005&customizecolor=0xFFFFFF", pageUrl(home));

        tapRow(openPopup(home), "示例三中");
        // A code whose unit has deregistered the account turns the user into a guest with a toast
        // and starts no other screen.
        waitFor(() -> AccountManager.getInstance().isGuest());
        assertEquals("账号已在该单位注销，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home.getActivity()).getNextStartedActivity());
    }
}
