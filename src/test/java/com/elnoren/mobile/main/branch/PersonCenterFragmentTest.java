/*
 * Tests the Me tab of MainTabActivity and the screens its rows start, with StubServer serving
 * accounts, profiles, versions, contacts and passwords. setUp resets AccountManager and
 * initialises it afresh, so every test begins as a guest. The login helper signs an account in
 * through AccountManager directly and fails the test with the server's message if it is refused.
 * openMeTab builds the main screen on the Me tab, and nextStarted finds the intent a tap produced.
 * Each test then builds that screen itself, because Robolectric records started activities without
 * creating them.
 */
package com.elnoren.mobile.main.branch;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.account.LoginActivity;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.data.ContactDataManager;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.ui.ClearCacheActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.PersonalPrivacySetActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * The Me tab of the main screen and the pages its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Drops the previous AccountManager so the init below takes effect for this test.
        forgetAccountManager();
        app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
    }

    @Test
    public void showsTheLoggedInUserWithPortraitAndVersionDot() throws Exception {
        login("student1", "123456");
        MainTabActivity main = openMeTab();
        assertEquals("李雷", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        // The portrait address, with no query of its own, gets the size as its query.
        assertEquals("https://sso.study.example/avatar/1001.png?w=256&h=256", main.findViewById(R.id.ivPhoto).getTag());
        // The stand-in serves each account's portrait, which replaces the default one.
        final ImageView photo = main.findViewById(R.id.ivPhoto);
        // Waits because the portrait loads asynchronously; the default resource stays until it
        // arrives.
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.icon_user_head_portrait);
        // The stand-in's newest version is newer than this app's.
        final View redTag = main.findViewById(R.id.ivRedTag);
        waitFor(() -> redTag.getVisibility() == View.VISIBLE);
        final TextView flowers = main.findViewById(R.id.statisView);
        waitFor(() -> flowers.getVisibility() == View.VISIBLE);
        // The flower count, 4 for this account, is shown with the flower sign in front.
        assertEquals("❀4", flowers.getText().toString());
    }

    @Test
    public void showsAGuestAndSendsThemToLoginForPrivacyAndTheProfile() throws Exception {
        MainTabActivity main = openMeTab();
        assertEquals(app.getString(R.string.unlogin), ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        ImageView photo = main.findViewById(R.id.ivPhoto);
        assertEquals(R.drawable.icon_user_head_portrait, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // A guest has no password-change row.
        assertEquals(View.GONE, main.findViewById(R.id.rlSetPwd).getVisibility());

        main.findViewById(R.id.rlPersonalPrivacy).performClick();
        // For a guest, the privacy row leads to login rather than to the privacy page.
        waitFor(() -> nextStarted(LoginActivity.class) != null);

        // The user row: once logged in, the profile opens and loads its invite code itself.
        main.findViewById(R.id.rlUser).performClick();
        final Intent[] loginIntent = new Intent[1];
        // The lambda stores the found intent in an array element, since it cannot assign a
        // captured local.
        waitFor(() -> (loginIntent[0] = nextStarted(LoginActivity.class)) != null);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent[0]).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("student1");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        final Intent[] profileIntent = new Intent[1];
        // After login, the user row's request continues straight to the profile.
        waitFor(() -> (profileIntent[0] = nextStarted(PersonProfileActivity.class)) != null);
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class, profileIntent[0]).setup().get();
        final TextView inviteCode = profile.findViewById(R.id.tvInviteCode);
        // A six-digit invite code shows once the profile has loaded it.
        waitFor(() -> inviteCode.getText().toString().matches("邀请码：\\d{6}"));
    }

    @Test
    public void helpMenuOpensTheFaqPageAndTheServiceChat() throws Exception {
        MainTabActivity main = openMeTab();
        // The right-hand button opens the help menu; item 0 is the FAQ page and item 2 the service
        // chat.
        main.findViewById(R.id.btnRight).performClick();
        pickMenuItem(0);
        Intent web = nextStarted(WebAppViewerActivity.class);
        WebViewerParams params = (WebViewerParams) web.getSerializableExtra("webViewerParams");
        assertEquals("常见问题", params.getTitle());
        assertEquals(NoteUrls.getFaqUrl(), params.getUrl());

        main.findViewById(R.id.btnRight).performClick();
        pickMenuItem(2);
        // The chat opens with this fixed chat id.
        assertEquals("199315", nextStarted(ChattingActivity.class).getStringExtra(ChattingActivity.EXTRA_CHAT_ID));
    }

    private void pickMenuItem(int position) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup's content is searched for its ListView, which may be nested.
        ListView list = findList(popup.getContentView());
        // Past the menu's guard against repeated taps.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // The position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Depth-first: returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void qrRowShowsTheLoadedProfilesInviteCode() throws Exception {
        login("student1", "123456");
        MainTabActivity main = openMeTab();
        View qrRow = main.findViewById(R.id.rlQrCode);
        final com.fanzhou.widget.Switch qrSwitch = main.findViewById(R.id.qrcodeSwitch);
        // The switch turns on once the profile, with its invite code, has loaded; tapping earlier
        // would show no code.
        waitFor(qrSwitch::isChecked);
        qrRow.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = ((TextView) dialog.findViewById(R.id.tvInviteCode)).getText().toString();
        assertTrue(shown, shown.matches("邀请码：\\d{6}"));
    }

    @Test
    public void inviteCodeSwitchTurnsTheCodeOffAfterConfirmingAndOnAgain() throws Exception {
        login("student1", "123456");
        MainTabActivity main = openMeTab();
        final com.fanzhou.widget.Switch qrSwitch = main.findViewById(R.id.qrcodeSwitch);
        final View qrcodeView = main.findViewById(R.id.qrcodeView);
        waitFor(qrSwitch::isChecked);

        // Turning the code off asks for confirmation first; the positive button confirms.
        qrSwitch.setChecked(false);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "邀请码已关闭".equals(ShadowToast.getTextOfLatestToast()));
        // The code view hides along with the off toast.
        assertEquals(View.GONE, qrcodeView.getVisibility());

        // Turning it back on needs no confirmation.
        qrSwitch.setChecked(true);
        waitFor(() -> qrcodeView.getVisibility() == View.VISIBLE);
        assertEquals("邀请码已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingAccountKeepsTheMainScreenAndShowsTheNextAccount() throws Exception {
        login("student1", "123456");
        MainTabActivity main = openMeTab();
        PersonProfileActivity profile = openProfile(main);
        assertEquals("用户号：1001", ((TextView) profile.findViewById(R.id.tvUid)).getText().toString());
        String studentCode = ((TextView) profile.findViewById(R.id.tvInviteCode)).getText().toString();
        profile.findViewById(R.id.btnSwitchAccount).performClick();
        // Switching account finishes the profile and logs out in one step.
        assertTrue(profile.isFinishing());
        // The Me page follows the log-out at once.
        assertEquals(app.getString(R.string.unlogin), ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        // Robolectric does not deliver results by itself; handing the profile's result code to
        // main lets main react and start login.
        shadowOf(main).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), null);
        final Intent[] loginIntent = new Intent[1];
        waitFor(() -> (loginIntent[0] = nextStarted(LoginActivity.class)) != null);
        assertTrue(AccountManager.getInstance().isGuest());
        // The main screen stays, on its Home tab.
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.tab_home).isSelected());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent[0]).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("teacher1");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // Waits for the login screen to close, which follows a successful sign-in.
        waitFor(login::isFinishing);
        main.findViewById(R.id.tab_me).performClick();
        // Runs the work the tab tap posted, so the page is rebuilt for the new account before the
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A fresh Me page: the new account's name, flowers, invite code and profile.
        assertEquals("韩梅梅", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        final TextView flowers = main.findViewById(R.id.statisView);
        waitFor(() -> flowers.getVisibility() == View.VISIBLE);
        assertEquals("❀5", flowers.getText().toString());
        profile = openProfile(main);
        assertEquals("韩梅梅", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        assertEquals("用户号：1002", ((TextView) profile.findViewById(R.id.tvUid)).getText().toString());
        String teacherCode = ((TextView) profile.findViewById(R.id.tvInviteCode)).getText().toString();
        // Each account has its own six-digit code.
        assertTrue(teacherCode, teacherCode.matches("邀请码：\\d{6}") && !teacherCode.equals(studentCode));
    }

    /** Waits for the Me page's profile, then taps the user row and opens the profile it asks for. */
    private PersonProfileActivity openProfile(MainTabActivity main) throws Exception {
        final com.fanzhou.widget.Switch qrSwitch = main.findViewById(R.id.qrcodeSwitch);
        waitFor(qrSwitch::isChecked);
        main.findViewById(R.id.rlUser).performClick();
        // nextStarted drains the intent queue, so this finds the profile intent the tap just
        // produced.
        return Robolectric.buildActivity(PersonProfileActivity.class, nextStarted(PersonProfileActivity.class)).setup().get();
    }

    @Test
    public void privacyOffLeavesTheUserOutOfOthersSearch() throws Exception {
        login("teacher1", "123456");
        MainTabActivity main = openMeTab();
        main.findViewById(R.id.rlPersonalPrivacy).performClick();
        // The same intent is reused to open the privacy page a second time.
        Intent privacy = nextStarted(PersonalPrivacySetActivity.class);
        setFindByPhone(privacy, false);
        // searchAs logs out teacher1 and logs in student1 first.
        assertTrue(searchAs("student1", "韩").isEmpty());

        // The setting belongs to teacher1, so teacher1 must be signed in again to turn it back on.
        switchTo("teacher1");
        setFindByPhone(privacy, true);
        assertEquals("韩梅梅", searchAs("student1", "韩").get(0).getName());
    }

    /** Opens the privacy page, which shows the server's setting, and switches it to {@code on}. */
    private void setFindByPhone(Intent intent, boolean on) throws Exception {
        PersonalPrivacySetActivity page = Robolectric.buildActivity(PersonalPrivacySetActivity.class, intent).setup().get();
        final com.fanzhou.widget.Switch findByPhone = page.findViewById(R.id.swFindByPhone);
        // The switch stays disabled until the server's setting has loaded.
        waitFor(findByPhone::isEnabled);
        // Guards the starting state: the server must hold the opposite of the value about to be
        // set.
        assertEquals(!on, findByPhone.isChecked());
        findByPhone.setChecked(on);
        // Changing it disables the switch while the update is sent; it comes back enabled with the
        // new value.
        assertFalse(findByPhone.isEnabled());
        waitFor(findByPhone::isEnabled);
        assertEquals(on, findByPhone.isChecked());
    }

    private List<ContactPersonInfo> searchAs(String uname, String keyword) throws Exception {
        switchTo(uname);
        // Searches as the account just logged in.
        return ContactDataManager.getInstance(app).searchPersons(keyword);
    }

    @Test
    public void clearCacheEmptiesTheCacheAndItsPageSwipesBack() throws Exception {
        login("student1", "123456");
        // One 2048-byte file in a subfolder of the cache.
        File cached = new File(app.getCacheDir(), "pages/p1.html");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        MainTabActivity main = openMeTab();
        main.findViewById(R.id.rlCleanCache).performClick();
        Intent intent = nextStarted(ClearCacheActivity.class);
        ClearCacheActivity page = Robolectric.buildActivity(ClearCacheActivity.class, intent).setup().get();
        page.findViewById(R.id.btnClearCache).performClick();
        // The whole cache directory is emptied, subfolder included.
        assertEquals(0, app.getCacheDir().list().length);
        // 2048 bytes are shown in decimal units: 2048 / 1000 = 2.048, rounded to 2.05 kB.
        assertEquals("已清除 2.05 kB", ((TextView) page.findViewById(R.id.tvCacheSize)).getText().toString());

        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Back finishes with the slide-out-right exit animation.
        assertEquals(android.R.anim.slide_out_right, shadowOf(page).getPendingTransitionExitAnimationResourceId());

        // A drag from the left edge, in the page's padding where no view takes the touch.
        page = Robolectric.buildActivity(ClearCacheActivity.class, intent).setup().get();
        View decor = page.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        // Down at x = 2 on the left edge, then moves to 60 and 200 on the same row before lifting:
        // a rightward drag of about 200 pixels.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 300, 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void setPasswordPostsTheNewPasswordToTheServer() throws Exception {
        login("teacher1", "123456");
        MainTabActivity main = openMeTab();
        main.findViewById(R.id.rlSetPwd).performClick();
        Intent intent = nextStarted(ContainerFragmentActivity.class);
        // A wrong old password is refused before the correct one changes it.
        changePassword(intent, "wrong1", "654321", "旧密码错误");
        changePassword(intent, "123456", "654321", "密码已修改");
        // Signs out so the next login must use the new password.
        AccountManager.getInstance().clearAllAccountState();
        login("teacher1", "654321");
        // Changes it back so teacher1 ends with 123456, the password the other tests log in with.
        changePassword(intent, "654321", "123456", "密码已修改");
    }

    private void changePassword(Intent intent, String old, String password, String expected) throws Exception {
        // A new page for each attempt, so no message from the previous attempt remains.
        ActivityController<ContainerFragmentActivity> page = Robolectric.buildActivity(ContainerFragmentActivity.class, intent).setup();
        Activity activity = page.get();
        ((EditText) activity.findViewById(R.id.etOldPassword)).setText(old);
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText(password);
        final TextView message = activity.findViewById(R.id.tvMessage);
        activity.findViewById(R.id.btnSubmit).performClick();
        // The message is filled in once the server answers.
        waitFor(() -> message.getText().length() > 0);
        assertEquals(expected, message.getText().toString());
    }

    private MainTabActivity openMeTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Runs what the tab click posted, so the Me page is in place when this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private Intent nextStarted(Class<? extends Activity> screen) {
        Intent next;
        // Intents for other screens are consumed and dropped, so a later call will not see them
        // again. Returns null when none match.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    private void switchTo(String uname) throws Exception {
        // Clears the current account state first so the next login replaces it.
        AccountManager.getInstance().clearAllAccountState();
        login(uname, "123456");
    }

    private void login(String uname, String password) throws Exception {
        // A throwaway FragmentActivity serves as the host that login needs.
        Activity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // The listener records a refusal; success is read from isLoggedIn instead.
        final String[] failure = new String[1];
        AccountManager.getInstance().login((android.support.v4.app.FragmentActivity) host, uname, password, new LoginListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
                failure[0] = message;
            }
        });
        // Waits until the login either succeeds or the listener reports a failure.
        waitFor(() -> AccountManager.getInstance().isLoggedIn() || failure[0] != null);
        // The failure message, when there is one, becomes the assertion message.
        assertTrue(failure[0], AccountManager.getInstance().isLoggedIn());
    }
}
