/*
 * Drives the splash screen end to end under Robolectric against the stub server. The first test
 * seeds a logged-in student, an empty conversation list, two download rows, a video row and two
 * temp files. It then launches the splash and checks both the cleanup and the hand-off to
 * MainTabActivity. A second launch in the same process must skip that cleanup, which the test
 * shows by a newly stored DOWNLOADING row surviving. The guest test builds a fresh AccountManager
 * with no login and expects the chat login to fail with "guest".
 */
package com.elnoren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatManager2;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTaskManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConstants;
import com.elnoren.video.database.VideoDbManager;
import com.hyphenate.EMCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashInitialisesOnceAndOpensTheMainScreen() throws Exception {
        StubServer.start();
        logIn("student1");
        ConversationManager conversations = ConversationManager.getInstance(RuntimeEnvironment.getApplication());
        conversations.setConversations(Collections.<ConversationInfo>emptyList());
        DownloadTaskManager downloads = DownloadTaskManager.getInstance(RuntimeEnvironment.getApplication());
        // One row is DOWNLOADING and one is PAUSE. Expecting 0 DOWNLOADING and 2 PAUSE afterwards
        // means the splash must turn the interrupted row into PAUSE, not delete it.
        storeTask(downloads, "left-downloading", "DOWNLOADING");
        storeTask(downloads, "finished", "PAUSE");
        VideoDbManager videos = VideoDbManager.getInstance(RuntimeEnvironment.getApplication());
        ContentValues video = new ContentValues();
        video.put("id", "shared");
        // The video row's id matches the temp file "shared.mp4", and the table is expected to be
        // empty after the splash runs.
        videos.getWritableDatabase().insert(VideoDbManager.TABLE, null, video);
        File tempDir = new File(AppConstants.VIDEO_ROOT_DIR, "temp");
        tempDir.mkdirs();
        File tempVideo = new File(tempDir, "shared.mp4");
        File noDot = new File(tempDir, "nodot");
        // createNewFile returns false for an existing file, so both files must be new here. That
        // way the later checks that they are gone prove the splash deleted them, including the
        // file named without an extension.
        assertTrue(tempVideo.createNewFile() && noDot.createNewFile());

        Intent main = launchSplash();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // The cleanup finishes after the next activity is started, so its effects are polled
        // rather than asserted at once.
        waitFor(() -> !tempVideo.exists() && !noDot.exists() && countTasks(downloads, "DOWNLOADING") == 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(videos.getReadableDatabase(), VideoDbManager.TABLE));
        assertEquals(2, countTasks(downloads, "PAUSE"));
        // the chat session is open and the account's class chat was pulled
        // (its last message is whatever the class chat holds: StudentClassFragmentTest sends one)
        waitFor(() -> conversations.getConversation("ck1") != null);

        // Initialised once per process: a second start goes straight to the main screen.
        storeTask(downloads, "started-later", "DOWNLOADING");
        assertEquals(MainTabActivity.class.getName(), launchSplash().getComponent().getClassName());
        // The pause gives any background cleanup time to run; a count still at 1 then shows the
        // second launch did none.
        Thread.sleep(300);
        assertEquals(1, countTasks(downloads, "DOWNLOADING"));

        // Reuses the intent from the first launch; tab_content shows the label of the selected
        // tab, which starts as "Home".
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        TextView content = tabs.findViewById(R.id.tab_content);
        assertEquals("Home", content.getText().toString());
        tabs.findViewById(R.id.tab_me).performClick();
        assertEquals("Me", content.getText().toString());
        assertTrue(tabs.findViewById(R.id.tab_me).isSelected());
        assertFalse(tabs.findViewById(R.id.tab_home).isSelected());
    }

    @Test
    public void aGuestGetsNoChatSession() throws Exception {
        forgetAccountManager();
        AccountManager.init(RuntimeEnvironment.getApplication(), new AppAccountUi(RuntimeEnvironment.getApplication()),
                new AppVersionProvider(RuntimeEnvironment.getApplication()));
        // The one-element array lets the anonymous callback record its outcome. Asserting right
        // after login() requires the guest failure to be reported before login returns.
        final String[] answer = new String[1];
        ChatManager2.getInstance(RuntimeEnvironment.getApplication()).login(new EMCallBack() {
            @Override
            public void onSuccess() {
                answer[0] = "session";
            }

            @Override
            public void onError(int code, String error) {
                answer[0] = error;
            }
        }, true);
        assertEquals("guest", answer[0]);
    }

    private static Intent launchSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the started intent while polling until one
        // appears.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        return next[0];
    }

    private static void storeTask(DownloadTaskManager downloads, String id, String state) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("state", state);
        downloads.getWritableDatabase().insert(DownloadTaskManager.TABLE, null, values);
    }

    private static long countTasks(DownloadTaskManager downloads, String state) {
        return DatabaseUtils.queryNumEntries(downloads.getReadableDatabase(), DownloadTaskManager.TABLE,
                "state = ?", new String[]{state});
    }
}
