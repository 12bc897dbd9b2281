/*
 * Tests the home tab of MainTabActivity. Without custom config it shows the web home page coloured
 * to match the toolbar, and can scroll back to the top. With AppConfig.CUSTOM_HOME_URL carrying a
 * config whose enc matches the page, the tab switches its ViewFlipper to a course or group list.
 * The account manager is reset in setUp and no one is logged in, so tests start as a guest;
 * tearDown undoes the static config so it cannot leak into later tests.
 */
package com.elnoren.mobile.resource.home;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.CourseFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;
import com.elnoren.widget.CToolbar;
import com.fanzhou.AppConfig;
import com.fanzhou.util.DigestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTabFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The account manager is reset before init, so each test starts with no logged-in account.
        forgetAccountManager();
        app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
    }

    @After
    public void tearDown() {
        // Both fields are static, so without this reset one test's custom home would carry into
        // the next.
        AppConfig.USE_CUSTOM_HOME = false;
        AppConfig.CUSTOM_HOME_URL = "";
    }

    /**
     * The one-element array returns the activity to the caller alongside the fragment.
     */
    private HomeTabFragment openHomeTab(MainTabActivity[] main) throws Exception {
        main[0] = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final HomeTabFragment home = (HomeTabFragment) main[0].getSupportFragmentManager().findFragmentByTag("tab0");
        // Waits past the about:blank load, so the URL checked later is the real home page.
        waitFor(() -> webFragment(home) != null && webFragment(home).getWebView() != null
                && shadowOf(webFragment(home).getWebView()).getLastLoadedUrl() != null
                && !"about:blank".equals(shadowOf(webFragment(home).getWebView()).getLastLoadedUrl()));
        return home;
    }

    private static WebAppViewerFragment webFragment(HomeTabFragment home) {
        return (WebAppViewerFragment) home.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void homeTabShowsTheHomePageWithTheToolbarColourAndScrollsBackToTop() throws Exception {
        MainTabActivity[] main = new MainTabActivity[1];
        HomeTabFragment home = openHomeTab(main);
        WebView webView = webFragment(home).getWebView();
        // The page is told the toolbar's colour (white) when its URL names none.
        assertEquals(NoteUrls.getHomeUrl() + "?customizecolor=0xFFFFFF", shadowOf(webView).getLastLoadedUrl());
        CToolbar toolbar = home.getView().findViewById(R.id.toolbar);
        assertEquals("Home", toolbar.getTitleView().getText().toString());

        // Three screens down the tab turns into back-to-top; tapping it scrolls the page up.
        webView.scrollTo(0, app.getResources().getDisplayMetrics().heightPixels * 3 + 1);
        TextView homeTab = main[0].findViewById(R.id.tab_home);
        waitFor(() -> "Top".contentEquals(homeTab.getText()));
        homeTab.performClick();
        waitFor(() -> webView.getScrollY() == 0);
        assertEquals("Home", homeTab.getText().toString());
    }

    @Test
    public void aConfigWithTheRightDigestSwitchesToTheCourseOrGroupListAndAWrongOneKeepsThePage() throws Exception {
        String page = "https://home.portal.example/home/unit?dwcode=100001&customizecolor=0x336699";
        // enc is the digest of a fixed prefix followed by the page URL without the fragment. It
        // therefore covers only the page, not the model field.
        String config = "{\"model\":\"teacher\",\"enc\":\"" + DigestUtil.digest("URL_SALT_PLACEHOLDER" + page) + "\"}";
        AppConfig.USE_CUSTOM_HOME = true;
        AppConfig.CUSTOM_HOME_URL = page + "#config=" + config;
        MainTabActivity[] main = new MainTabActivity[1];
        main[0] = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final HomeTabFragment home = (HomeTabFragment) main[0].getSupportFragmentManager().findFragmentByTag("tab0");
        final ViewFlipper flipper = home.getView().findViewById(R.id.vf_fragment);
        // With model teacher, the flipper shows child 2, which holds a CourseFragment in the
        // second container.
        waitFor(() -> flipper.getDisplayedChild() == 2);
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.fragment_container2) instanceof CourseFragment);
        CToolbar toolbar = home.getView().findViewById(R.id.toolbar);
        assertEquals("新建课程", toolbar.getRightAction().getText().toString());
        // The customizecolor 0x336699 in the page URL becomes the toolbar background, with full
        // alpha added: 0xFF336699.
        assertEquals(0xFF336699, ((android.graphics.drawable.ColorDrawable) toolbar.getBackground()).getColor());

        // Model "group": the account's groups; a guest, who has no session, gets none.
        AppConfig.CUSTOM_HOME_URL = page + "#config=" + config.replace("teacher", "group");
        MainTabActivity groupsMain = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HomeTabFragment groupsHome = (HomeTabFragment) groupsMain.getSupportFragmentManager().findFragmentByTag("tab0");
        final ViewFlipper groupsFlipper = groupsHome.getView().findViewById(R.id.vf_fragment);
        waitFor(() -> groupsFlipper.getDisplayedChild() == 3);
        // The sleep and idle give any pending group load time to finish and post, so the empty
        // count reflects a guest rather than a load still running.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) groupsHome.getView().findViewById(R.id.lv_group)).getAdapter().getCount());
        // Each login swaps the account, and the group list reloads with that account's first
        // group.
        logIn(groupsMain, "student1");
        waitFor(() -> "数学兴趣小组".equals(firstGroup(groupsHome)));
        logIn(groupsMain, "teacher1");
        waitFor(() -> "初二数学教研组".equals(firstGroup(groupsHome)));

        // Prepending 0 to enc breaks the digest, so the tab keeps the web page.
        AppConfig.CUSTOM_HOME_URL = page + "#config=" + config.replace("\"enc\":\"", "\"enc\":\"0");
        MainTabActivity other = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HomeTabFragment groupHome = (HomeTabFragment) other.getSupportFragmentManager().findFragmentByTag("tab0");
        waitFor(() -> webFragment(groupHome) != null && webFragment(groupHome).getWebView() != null
                && shadowOf(webFragment(groupHome).getWebView()).getLastLoadedUrl().startsWith(page));
        assertEquals(0, ((ViewFlipper) groupHome.getView().findViewById(R.id.vf_fragment)).getDisplayedChild());
    }

    private static Object firstGroup(HomeTabFragment home) {
        ListView groups = home.getView().findViewById(R.id.lv_group);
        // An empty list gives null, so the waits' equals checks stay false until a group arrives.
        return groups.getAdapter().getCount() == 0 ? null : groups.getAdapter().getItem(0);
    }

    private void logIn(MainTabActivity owner, String account) throws Exception {
        // Any account other than student1 is expected to get puid 2002.
        final String puid = account.equals("student1") ? "2001" : "2002";
        // Both outcomes are ignored here; the wait below judges success by the account's puid
        // alone.
        AccountManager.getInstance().login(owner, account, "123456", new LoginListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
            }
        });
        waitFor(() -> puid.equals(AccountManager.getInstance().getAccount().getPuid()));
    }

    @Test
    public void anotherAccountGetsAFreshCourseList() throws Exception {
        String page = "https://home.portal.example/home/unit?dwcode=100001";
        AppConfig.USE_CUSTOM_HOME = true;
        AppConfig.CUSTOM_HOME_URL = page + "#config={\"model\":\"teacher\",\"enc\":\""
                + DigestUtil.digest("URL_SALT_PLACEHOLDER" + page) + "\"}";
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final HomeTabFragment home = (HomeTabFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        waitFor(() -> home.getChildFragmentManager().findFragmentById(R.id.fragment_container2) != null);
        logIn(main, "student1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Holds the fragment shown after the first login, to compare against after the second.
        final Object first = home.getChildFragmentManager().findFragmentById(R.id.fragment_container2);

        logIn(main, "teacher1");
        // The second login must replace the course fragment with a new instance, not reuse the old
        // one.
        waitFor(() -> home.getChildFragmentManager().findFragmentById(R.id.fragment_container2) instanceof CourseFragment
                && home.getChildFragmentManager().findFragmentById(R.id.fragment_container2) != first);
    }
}
