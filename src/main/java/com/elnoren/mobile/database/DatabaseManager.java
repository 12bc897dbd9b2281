/*
 * Keeps one process-wide SQLiteOpenHelper for the database named DatabaseTables.DEFAULT_DB_NAME
 * and hands out writable or readable handles from it. The first getInstance call builds the
 * manager and opens the database at once, which runs the helper's onCreate or onUpgrade. onCreate
 * builds a table for each TableDao class in MAIN_TABLES. onUpgrade lets each existing table
 * upgrade itself and recreates any that report failure. The static version field records the
 * schema version seen before that open. The retry getters wait and try again while SQLite reports
 * the file locked, but only off the main thread.
 */
package com.elnoren.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Looper;

import com.elnoren.core.database.TableDao;
import com.elnoren.core.database.TableUtil;
import com.elnoren.mobile.group.dao.GroupUnreadMessageDao;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

/**
 * 数据库管理器。
 */
@NBSInstrumented
public class DatabaseManager {

	/**升级前的数据库版本，新建时为-1**/
	public static int version;
	private static DatabaseManager instance;
	
	/**
	 * Created lazily by whichever getter runs first; every later handle comes from this same
	 * helper.
	 */
	private DatabaseOpenHelper helper = null;
	protected Context context = null;
	/**
	 * Field initializers run before the constructor body, so dbName and tableClasses are already
	 * set when the constructor opens the database and triggers onCreate or onUpgrade.
	 */
	protected String dbName = com.elnoren.mobile.database.DatabaseTables.DEFAULT_DB_NAME;
	protected Class[] tableClasses = com.elnoren.mobile.database.DatabaseTables.MAIN_TABLES;

	protected DatabaseManager() {

	}

	/**
	 * 获取数据库管理器实例。
	 * @param context 上下文
	 * @return 数据库管理器实例
	 */
	public synchronized static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			// Stores the application context rather than the caller's, so the singleton does not
			// keep an activity alive.
			instance = new DatabaseManager(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseManager(Context context) {
		this.context = context.getApplicationContext();
		// Opening here makes create or upgrade run inside the synchronized getInstance. A failure
		// is only logged, and the helper stays set, so the next getter call tries to open again.
		getWritableDatabaseWithRetry();
	}

	public void release() {
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 重建名称以指定表名开头的全部表。
	 * @param db 数据库
	 * @param dao Dao实体
	 */
	private void dropTablesByPrefix(SQLiteDatabase db, TableDao dao) {
		// Matches every table whose name starts with the DAO's table name. The prefix goes
		// straight into the LIKE pattern, so a _ or % in it acts as a wildcard, and ASCII case is
		// ignored.
		String sql = "select name from sqlite_master where type='table' and name like '" + dao.getTableName() + "%';";
		Cursor cursor = null;
		if(!(db instanceof SQLiteDatabase)){
			cursor = db.rawQuery(sql, null);
		}else{
			cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)db,sql, null);
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each matched name is wrapped in double quotes so that names not valid as bare
				// identifiers can still be used.
				TableUtil.recreateTable(db, dao, String.format("\"%s\"", cursor.getString(cursor.getColumnIndex("name"))));
			}
			cursor.close();
		}
	}

	/**
	 * 获取可读写数据库
	 * @return 可读写数据库
	 * @throws SQLException
	 */
	public SQLiteDatabase getWritableDatabase() throws SQLException {
		if (helper == null) {
			helper = new DatabaseOpenHelper(context, dbName);
		}
		// Unlike the retry variants, this lets any failure from the helper propagate to the
		// caller, with no retry.
		return helper.getWritableDatabase();
	}

	/**
	 * Off the main thread, retries every 300 ms while the database is locked; any other failure
	 * returns null. On the main thread, or if interrupted, it returns null,
	 * so callers must handle null.
	 */
	public SQLiteDatabase getWritableDatabaseWithRetry() {
		if (helper == null) {
			helper = new DatabaseOpenHelper(context, dbName);
		}
		try {
			return helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof SQLiteDatabaseLockedException && Looper.myLooper() != Looper.getMainLooper()) {
				try {
					Thread.sleep(300);
					// There is no attempt cap, and each retry adds a stack frame. The method
					// returns only once the open succeeds, fails with some other error, or the
					// sleep is interrupted.
					return getWritableDatabaseWithRetry();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Uses the same wait-and-retry as the writable variant, but catches only
	 * SQLiteDatabaseLockedException. Any other open error propagates instead of becoming null.
	 */
	public SQLiteDatabase getReadableDatabaseWithRetry() {
		if (helper == null) {
			helper = new DatabaseOpenHelper(context, dbName);
		}
		try {
			return helper.getReadableDatabase();
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					Thread.sleep(300);
					return getReadableDatabaseWithRetry();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * 数据库帮助类。
	 */
	class DatabaseOpenHelper extends SQLiteOpenHelper {
		/**
		 * 默认构造方法。
		 * @param context
		 * @param name
		 * @param factory
		 * @param version
		 */
		public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseOpenHelper(Context context, String name){
			// Opens at DatabaseTables.DB_VERSION, so raising that constant makes the next open run
			// onUpgrade, and lowering it runs onDowngrade.
			this(context,name, DatabaseTables.DB_VERSION);
		}

		public DatabaseOpenHelper(Context context, String name,int version){
			this(context,name,null,version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// create tables
			com.elnoren.mobile.database.DatabaseManager.version = -1;
			// Tables are created in array order. A class that cannot be instantiated is logged and
			// its table skipped. A class that is not a TableDao throws ClassCastException, which
			// is not caught here.
			for (Class dao : tableClasses) {
				TableDao daoInstance;
				try {
					daoInstance = (TableDao)dao.newInstance();
					TableUtil.createTable(db, daoInstance, daoInstance.getTableName());
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// alter table add fields or drop table
			com.elnoren.mobile.database.DatabaseManager.version = oldVersion;
			TableDao daoInstance;
			for (Class dao : tableClasses) {
				try {
					daoInstance = (TableDao)dao.newInstance();
					// A table missing from the old schema is created. An existing table is asked
					// to upgrade itself, and a false return has it recreated under the same name.
					if(TableUtil.tableExists(db, daoInstance.getTableName())){
						if(!daoInstance.upgradeTable(db, oldVersion, newVersion)){
							TableUtil.recreateTable(db, daoInstance, daoInstance.getTableName());
						}
					}else{
						TableUtil.createTable(db, daoInstance, daoInstance.getTableName());
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			// When needRebuild reports it for either name, every table sharing that DAO's name
			// prefix is rebuilt, not only the exactly named one.
			if (TableUtil.needRebuild(db, "groupUnreadMessage")) {
				dropTablesByPrefix(db, new GroupUnreadMessageDao());
			}

			if (TableUtil.needRebuild(db, "group_topic_reply")) {
				dropTablesByPrefix(db, new GroupTopicReplyDao());
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Downgrades reuse the upgrade path, so upgradeTable also receives calls where
			// newVersion is below oldVersion. Without this override, SQLiteOpenHelper throws on a
			// downgrade.
			onUpgrade(db, oldVersion, newVersion);
		}

		@Override
		public void onConfigure(SQLiteDatabase db) {
			super.onConfigure(db);

			// Write-ahead logging lets readers proceed while a writer holds the database. API 16
			// and later use the helper's setter, and older versions enable it on the database
			// directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setWriteAheadLoggingEnabled(true);
			} else {
				db.enableWriteAheadLogging();
			}

		}
	}
}
