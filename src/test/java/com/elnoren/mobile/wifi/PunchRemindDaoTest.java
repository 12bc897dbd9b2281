/*
 * Checks PunchRemindDao on its Room database. A reminder row is written with raw SQL, then a
 * RemindConfig bound to it is inserted, found by one of its clock ids, and updated. The config is
 * then joined with the reminder for a given puid, and finally deleted. Every DAO call goes through
 * background, because Room refuses to run on the main thread.
 */
package com.elnoren.mobile.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PunchRemindDaoTest {

    @Test
    public void configsAreFoundByAnyOfTheirIdsAndJoinedToTheUsersReminder() throws Exception {
        PunchRemindDatabase db = PunchRemindDatabase.getInstance(RuntimeEnvironment.getApplication());
        final PunchRemindDao dao = db.punchRemindDao();
        ContentValues remind = new ContentValues();
        // Each of these columns gets 0, so only remindId, puid, title and remindTime carry values
        // the test checks.
        for (String flag : new String[]{"read", "repeat", "priority", "open", "operation", "looperType", "happenTime", "remindType"}) {
            remind.put(flag, 0);
        }
        remind.put("remindId", 10L);
        remind.put("puid", "2001");
        remind.put("title", "上班签到");
        remind.put("remindTime", 1800000L);
        // This insert goes around the DAO, because the test only reads reminders through the join.
        db.getOpenHelper().getWritableDatabase().insert("punch_remind", SQLiteDatabase.CONFLICT_NONE, remind);

        final RemindConfig config = new RemindConfig();
        config.bindRemindId = 10;
        config.clockId3 = 33;
        // The generated row id is stored in config.id, so updateConfig later changes this same
        // row.
        config.id = background(() -> dao.insertConfig(config));

        // Looking up the clockId3 value 33 finds the config bound to reminder 10.
        assertEquals(10, background(() -> dao.queryConfigByBindId(33)).bindRemindId);
        config.clockId5 = 55;
        assertEquals(1, (int) background(() -> dao.updateConfig(config)));
        // clockId5 55 exists only after the update, and the join on bindRemindId 10 returns the
        // reminder's title and time.
        RemindInfo info = background(() -> dao.queryRemindInfo(55, "2001"));
        assertEquals("上班签到", info.title);
        assertEquals(1800000L, info.remindTime);
        // The same config with another puid has no matching reminder, so the result is null.
        assertNull(background(() -> dao.queryRemindInfo(55, "2002")));

        // The delete returns the number of rows removed, which is 1; afterwards a lookup by 10
        // finds nothing.
        assertEquals(1, (int) background(() -> dao.deleteByBindRemindId(10)));
        assertNull(background(() -> dao.queryConfigByBindId(10)));
    }

    /** Room refuses queries on the main thread. */
    private static <T> T background(Callable<T> call) throws Exception {
        // get() blocks until the call finishes and rethrows any failure wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }
}
