/*
 * Stores string values under string keys in one SQLite table, through one helper shared by the
 * whole process. updateDiskCache inserts a row or replaces the row with the same key.
 * getDiskCacheResource reads that row back into a DiskCache, or returns null when no row matches.
 * The database file and table are created the first time a readable or writable database is
 * requested.
 */
package com.library.android.ui.browser.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 页面 diskcache* 接口背后的持久键值存储（表 DISK_CACHE）。
 */
public class LocalCacheDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "local_cache.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "DISK_CACHE";
    private static final String COLUMN_KEY = "C_KEY";
    private static final String COLUMN_VALUE = "C_VALUE";

    /**
     * Created lazily by getInstance; the synchronized method stops two threads from each building
     * a helper.
     */
    private static LocalCacheDbHelper mInstance;

    private LocalCacheDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized LocalCacheDbHelper getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored, so the shared helper does not keep the first
            // calling Activity alive.
            mInstance = new LocalCacheDbHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE key column is what makes CONFLICT_REPLACE in updateDiskCache overwrite a row
        // instead of adding a second one for the same key.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_KEY + " TEXT NOT NULL UNIQUE," +
                COLUMN_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 写入键值，已有同名 key 则覆盖
     */
    public void updateDiskCache(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        // SQLite REPLACE deletes the clashing row and inserts a new one, so a rewritten key gets a
        // new _id.
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 按 key 读取，不存在时返回 null
     */
    public DiskCache getDiskCacheResource(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{COLUMN_KEY, COLUMN_VALUE},
                COLUMN_KEY + " = ?", new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DiskCache diskCache = new DiskCache();
            diskCache.setCKey(cursor.getString(0));
            diskCache.setCValue(cursor.getString(1));
            return diskCache;
        } finally {
            cursor.close();
        }
    }
}
