/*
 * Drives IClassLogManager against StubServer and checks what reached the server through
 * CourseRoutes' static collections: uploaded log batches, saved micro courses and a failure
 * counter. setUp starts the server, logs in student1 and builds a bare FragmentActivity to use as
 * the Context. It also empties the iclass_option table and the two CourseRoutes maps, since all of
 * these keep data between tests. Each test sets a batch id with setUniqueId, saves logs under it
 * and starts an upload, then polls with waitFor because uploads finish off the test thread.
 */
package com.elnoren.mobile.fanya;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.resource.dao.IClassOptionDao;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CourseRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IClassLogManagerTest {
    private StubServer server;
    private FragmentActivity activity;
    private IClassLogManager manager;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        logIn("student1");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        manager = IClassLogManager.getInstance();
        // The database outlives a test here: batches of other tests and users go first.
        new IClassOptionDao(activity);
        DatabaseManager.getInstance(activity).getWritableDatabaseWithRetry().execSQL("DELETE FROM iclass_option");
        CourseRoutes.uploadedLogs.clear();
        CourseRoutes.savedMicroCourses.clear();
    }

    @Test
    public void aFailedUploadOffersARetryThatSavesTheMicroCourse() throws Exception {
        manager.setUniqueId("batch1");
        manager.saveLog(activity, IClassLogManager.buildTypeJson("c1"));
        manager.saveLog(activity, "{\"iclassId\":\"33a9\",\"type\":100,\"courseId\":\"c1\"}");
        // One upload is set to fail, so the first attempt errors and the manager shows a dialog
        // offering a retry.
        CourseRoutes.failingUploads.set(1);
        manager.uploadLogs(activity, "batch1", "c1");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Pressing the dialog's positive button starts the retry, which must end with c1 saved as
        // a micro course.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CourseRoutes.savedMicroCourses.containsKey("c1");
            }
        });
        // The first batch under key "2001" holds both saved entries, the type JSON first and the
        // raw entry second. The raw string had no timestamp, so finding one shows the manager
        // added it.
        JSONArray logs = new JSONArray(CourseRoutes.uploadedLogs.get("2001").get(0));
        assertEquals(2, logs.length());
        assertTrue(logs.getJSONObject(1).has("timestamp"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已保存为速课".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aNetworkFailureDoesNotBlockTheNextUpload() throws Exception {
        manager.setUniqueId("batch2");
        manager.saveLog(activity, IClassLogManager.buildTypeJson("c2"));
        // Points uploads at a loopback port where no StubServer listens, so the request fails at
        // the network level rather than with a server error.
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:9");
        manager.uploadLogs(activity, "batch2", "c2");
        // Lets the failing request begin before the flag check below, so the wait cannot pass on a
        // flag that was never set.
        Thread.sleep(500);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reads the private uploading flag by reflection; the second upload below only
                // proves something once the failed one has cleared it.
                java.lang.reflect.Field uploading = IClassLogManager.class.getDeclaredField("uploading");
                uploading.setAccessible(true);
                return !uploading.getBoolean(manager);
            }
        });
        System.setProperty(StubServer.PROPERTY, server.url());
        // Same batch and course as before; the test passes only if this call is not blocked by the
        // earlier failure.
        manager.uploadLogs(activity, "batch2", "c2");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CourseRoutes.savedMicroCourses.containsKey("c2");
            }
        });
    }

    @Test
    public void pendingBatchesAreFlushedAndAnOldBatchLeavesTheCurrentOne() throws Exception {
        manager.setUniqueId("old");
        manager.saveLog(activity, IClassLogManager.buildTypeJson("c3"));
        manager.setUniqueId("current");
        // The stored "old" batch is sent even though the manager's id has moved on to "current".
        manager.uploadPending(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> batches = CourseRoutes.uploadedLogs.get("2001");
                return batches != null && CourseRoutes.savedMicroCourses.containsKey("c3");
            }
        });
        // Sending the old batch must not replace the manager's current id.
        assertEquals("current", manager.getUniqueId());
    }
}
