/*
 * Binds upload database schema version 1 to its two DAOs and builds sessions for them. OpenHelper
 * creates both tables on a fresh database. DevOpenHelper's onUpgrade hands version changes to
 * GreenDaoUpgradeUtils and only logs failures. The constructor registers both DAO classes, and
 * each newSession passes the resulting config map to UploadDaoSession.
 */
package com.library.android.widget.plug.upload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.library.android.widget.utils.log.WidgetLogger;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class UploadDaoMaster extends AbstractDaoMaster {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, which then loads one
	 * GreenDaoUpgradeN class for each version crossed.
	 */
	public static final int SCHEMA_VERSION = 1;

	/**
	 * Task table first, then file table; ifNotExists adds IF NOT EXISTS to each CREATE.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		UploadTaskDao.createTable(db, ifNotExists);
		UploadFileDao.createTable(db, ifNotExists);
	}

	/**
	 * ifExists adds IF EXISTS, so dropping a missing table does not throw.
	 */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		UploadTaskDao.dropTable(db, ifExists);
		UploadFileDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false: on a brand-new file neither table can exist yet, so plain CREATE TABLE is
			// enough.
			createAllTables(db, false);
		}

	}

	public static class DevOpenHelper extends OpenHelper {

		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		/**
		 * 按版本依次执行 GreenDaoUpgrade 升级，不删除已有表
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No tables are dropped here; the actual work runs through GreenDaoUpgradeUtils.
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			try {
				GreenDaoUpgradeUtils.upgradeDB(db, oldVersion, newVersion);
			} catch (Exception e) {
				// The error is only logged, so onUpgrade returns normally and SQLiteOpenHelper
				// records newVersion anyway. A step that failed is not retried on the next open.
				WidgetLogger.e("UploadDB",e);
			}
		}

	}

	public UploadDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Each registration adds a daoConfigMap entry, which UploadDaoSession looks up and clones;
		// an unregistered DAO would make that lookup return null.
		registerDaoClass(UploadTaskDao.class);
		registerDaoClass(UploadFileDao.class);
	}

	@Override
	public UploadDaoSession newSession() {
		// Session scope: entities are cached per session, keyed by id.
		return new UploadDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public UploadDaoSession newSession(IdentityScopeType type) {
		return new UploadDaoSession(db, type, daoConfigMap);
	}

}
