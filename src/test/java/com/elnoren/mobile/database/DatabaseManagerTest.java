/*
 * Checks that DatabaseManager builds the main database from scratch and upgrades an older file.
 * Each test gets a fresh singleton, because @After clears its private static instance by
 * reflection. DatabaseManager.version holds the version the file had before opening: -1 for a new
 * file, 142 for the hand-made one. The upgrade test writes a version 142 file with raw SQL, opens
 * it through the manager, and checks which rows survive, which columns are added, and that a
 * per-group table is rebuilt with the current columns.
 */
package com.elnoren.mobile.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.database.TableDao;
import com.elnoren.core.database.TableUtil;
import com.elnoren.mobile.group.dao.GroupUnreadMessageDao;
import com.elnoren.mobile.notify.dao.NoticeListDao;
import com.elnoren.mobile.resource.dao.AppCenterDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @After
    public void forgetInstance() throws Exception {
        // Without this reset the next getInstance would return the manager from the previous test,
        // still holding that test's open database.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void freshInstallCreatesEveryMainTable() throws Exception {
        SQLiteDatabase db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // -1 means the manager found no earlier database to upgrade, so the tables were created
        // fresh at DB_VERSION.
        assertEquals(-1, DatabaseManager.version);
        assertEquals(DatabaseTables.DB_VERSION, db.getVersion());
        // Every DAO in MAIN_TABLES has a no-argument constructor; an instance is made only to ask
        // for its table name.
        for (Class dao : DatabaseTables.MAIN_TABLES) {
            String name = ((TableDao) dao.newInstance()).getTableName();
            assertTrue(name, TableUtil.tableExists(db, name));
        }
        ContentValues notice = new ContentValues();
        notice.put(NoticeListDao.COLUMN_ID, 7);
        notice.put(NoticeListDao.COLUMN_TITLE, "t");
        // insertOrThrow fails the test if the notice table lacks the id or title column.
        db.insertOrThrow(NoticeListDao.TABLE_NAME, null, notice);
    }

    @Test
    public void upgradeKeepsRowsAddsColumnsAndRebuildsFamilies() throws Exception {
        // The old database is written at the exact path the manager opens, so getInstance finds it
        // instead of creating a new one.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseTables.DEFAULT_DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // version 142: the app centre lacked its hidden column; the notice list had a column
        // since dropped; one group's unread messages held a row.
        old.execSQL("CREATE TABLE app_center (id INTEGER PRIMARY KEY AUTOINCREMENT, aid TEXT, owner TEXT)");
        old.execSQL("INSERT INTO app_center (aid, owner) VALUES ('a1', 'u1')");
        old.execSQL("CREATE TABLE notice_list (id INTEGER PRIMARY KEY, gone TEXT)");
        old.execSQL("INSERT INTO notice_list (id, gone) VALUES (1, 'x')");
        old.execSQL("CREATE TABLE groupUnreadMessage42 (id INTEGER PRIMARY KEY, stale TEXT)");
        old.execSQL("INSERT INTO groupUnreadMessage42 (stale) VALUES ('x')");
        // The stored user version is what the manager reads on open, so 142 sends it down the
        // upgrade path.
        old.setVersion(142);
        old.close();

        SQLiteDatabase db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(142, DatabaseManager.version);
        Cursor apps = db.query(AppCenterDao.TABLE_NAME, null, null, null, null, null, null);
        assertTrue(apps.moveToFirst());
        // The app centre row keeps its aid value while the hidden column is added beside it.
        assertEquals("a1", apps.getString(apps.getColumnIndex(AppCenterDao.COLUMN_AID)));
        assertTrue(apps.getColumnIndex(AppCenterDao.COLUMN_HIDDEN) >= 0);
        apps.close();
        // The notice list, whose old layout had a column no longer used, ends up empty rather than
        // carried over.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, NoticeListDao.TABLE_NAME));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "groupUnreadMessage42"));
        Cursor family = db.rawQuery("PRAGMA table_info(groupUnreadMessage42)", null);
        assertEquals(new GroupUnreadMessageDao().getColumns().length, family.getCount());
        family.close();
        // After the upgrade, group_topic_reply already matches its current definition, so no
        // further rebuild is needed.
        assertFalse(TableUtil.needRebuild(db, "group_topic_reply"));
    }
}
