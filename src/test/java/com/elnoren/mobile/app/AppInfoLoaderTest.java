/*
 * Tests AppInfoLoader syncing a unit's app list from the stub server into the AppInfoDao cache,
 * and the AppInfoLoadTask and AppInfoSaveTask that read and write that cache. setUp drops the
 * DatabaseManager singleton so each test gets a fresh database, then starts the stub server and
 * logs in. The main test runs its steps in order, each relying on the cache the previous one left:
 * full load, local reorder plus server-side removal, unchanged resync, task loads, duplicate
 * saves. run turns a task's callback into a blocking wait for its result.
 */
package com.elnoren.mobile.app;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.mobile.app.dao.AppInfoDao;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.task.TaskCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppInfoLoaderTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Nulls the private static "instance" via reflection so the next getInstance builds a new
        // database; without it, cache rows from earlier tests would carry over.
        Field instance = com.elnoren.mobile.database.DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        logIn("student1");
    }

    @Test
    public void syncKeepsTheLocalOrderDropsRemovedAppsAndLoadsFromTheCache() throws Exception {
        AppInfoLoader loader = new AppInfoLoader();
        List<AppInfo> apps = loader.loadAppInfos(app);
        assertEquals(aids("a1", "a2", "a3", "a4"), aids(apps));
        assertTrue(loader.getChanged());

        // The user moves a3 to the front; the unit then takes a2 off its list.
        AppInfoDao dao = AppInfoDao.getInstance(app, "0");
        AppInfo a3 = dao.getAppInfo("a3", "1001", "301");
        // Order -1 sorts a3 ahead of the rest. The next sync must keep that local order while
        // dropping a2, which the stub server no longer lists for unit 301.
        a3.setOrder(-1);
        dao.update(a3);
        AppRoutes.removeApp("301", "a2");
        loader = new AppInfoLoader();
        assertEquals(aids("a3", "a1", "a4"), aids(loader.loadAppInfos(app)));
        assertTrue(loader.getChanged());

        // Nothing new on the server: nothing written.
        loader = new AppInfoLoader();
        loader.loadAppInfos(app);
        // The server list is unchanged since the previous sync, so getChanged must report that
        // nothing was written.
        assertFalse(loader.getChanged());

        // The cache through AppInfoLoadTask: hidden a4 only on request, each app as progress.
        assertEquals(aids("a3", "a1"), aids(load(false)));
        assertEquals(aids("a3", "a1", "a4"), aids(load(true)));

        // An app added by the user goes to the cache once.
        AppInfo added = new AppInfo();
        added.setAid("a9");
        // The same app is saved twice, yet the cache must end with a single a9, placed after a3
        // and before a1.
        for (int i = 0; i < 2; i++) {
            AppInfoSaveTask save = new AppInfoSaveTask(app, dao);
            run(save, new ArrayList<>(), () -> save.execute(added));
        }
        assertEquals(aids("a3", "a9", "a1", "a4"), aids(dao.getAppInfos("1001", "301")));
    }

    @Test
    public void theMainScreenSyncsTheUnitsApps() throws Exception {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        AppInfoDao dao = AppInfoDao.getInstance(app, "0");
        waitFor(() -> dao.exists("a1", "1001", "301"));
    }

    @Test
    public void aServerErrorKeepsTheCache() {
        // Group "7" has its own dao, separate from group "0", so this cached row is the only one
        // in it.
        AppInfoDao dao = AppInfoDao.getInstance(app, "7");
        AppInfo cached = new AppInfo();
        cached.setAid("a1");
        cached.setOwner("1001");
        cached.setUnitId("301");
        dao.insert(cached);
        // Only result 1 carries a list: an error code leaves the cached apps alone.
        // (the server has no app group 7 and answers -1)
        assertEquals(aids("a1"), aids(new AppInfoLoader().loadAppInfos(app, "7")));
    }

    private List<AppInfo> load(boolean includeHidden) throws Exception {
        AppInfoLoadTask task = new AppInfoLoadTask(app);
        task.setDao(AppInfoDao.getInstance(app, "0"));
        task.setIncludeHidden(includeHidden);
        List<Object> progress = new ArrayList<>();
        // The progress list must equal the result, in order, so every loaded app is also reported
        // once as progress.
        List<AppInfo> apps = (List<AppInfo>) run(task, progress, () -> task.execute(0));
        assertEquals(apps, progress);
        return apps;
    }

    /** Starts the task and waits for its callback's result. */
    private static Object run(MyAsyncTask<?, ?, ?> task, final List<Object> progress, Runnable start) throws Exception {
        final List<Object> result = new ArrayList<>();
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object r) {
                result.add(r);
            }

            @Override
            public void onUpdateProgress(Object p) {
                progress.add(p);
            }
        });
        start.run();
        // Only the first onPostExecute value is returned; progress is collected into the caller's
        // list as it arrives.
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * Both overloads produce ordered id lists, so assertEquals checks order as well as membership.
     */
    private static List<String> aids(String... aids) {
        List<String> list = new ArrayList<>();
        for (String aid : aids) {
            list.add(aid);
        }
        return list;
    }

    private static List<String> aids(List<AppInfo> apps) {
        List<String> list = new ArrayList<>();
        for (AppInfo app : apps) {
            list.add(app.getAid());
        }
        return list;
    }
}
