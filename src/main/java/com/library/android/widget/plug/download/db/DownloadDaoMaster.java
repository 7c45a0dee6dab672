/*
 * Entry point for the download database. It builds both download tables through their DAOs and
 * supplies an SQLiteOpenHelper base that creates them on first open. It hands out
 * DownloadDaoSession objects that share one database and the DAO configs registered in the
 * constructor. DevOpenHelper handles any schema version change by dropping and recreating both
 * tables.
 */
package com.library.android.widget.plug.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * DAO master for the download database, holding tables CACHE_DOWNLOAD_TASK and DOWNLOAD_FILE.
 */
public class DownloadDaoMaster extends AbstractDaoMaster {

	/**
	 * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade on its next
	 * open.
	 */
	public static final int SCHEMA_VERSION = 1;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		CacheDownloadTaskDao.createTable(db, ifNotExists);
		DownloadFileDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		CacheDownloadTaskDao.dropTable(db, ifExists);
		DownloadFileDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false is right here because onCreate runs for a database that has no tables yet.
			createAllTables(db, false);
		}

	}

	public static class DevOpenHelper extends OpenHelper {

		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		/**
		 * 下载记录可重新生成，升级时删表重建（上传库的 GreenDaoUpgrade 步骤只针对上传表）
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Every stored group and file row is lost; ifExists true keeps the drop from failing
			// when a table is absent.
			dropAllTables(db, true);
			onCreate(db);
		}

	}

	/**
	 * Both DAO classes must be registered here, because DownloadDaoSession looks up their configs
	 * in daoConfigMap.
	 */
	public DownloadDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(CacheDownloadTaskDao.class);
		registerDaoClass(DownloadFileDao.class);
	}

	@Override
	public DownloadDaoSession newSession() {
		// The default session uses IdentityScopeType.Session, caching entities by key for the
		// session's lifetime.
		return new DownloadDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DownloadDaoSession newSession(IdentityScopeType type) {
		return new DownloadDaoSession(db, type, daoConfigMap);
	}

}
