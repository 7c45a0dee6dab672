/*
 * Keeps an index of offline resources in the OFFLINE_RES table and mirrors it in an in-memory map
 * keyed by resource key, so lookups during request interception never touch the database. The
 * table and the map are updated separately: the Db methods change only rows and the Map methods
 * change only the map, so callers keep them in step, and loadDbResources rebuilds the map from the
 * table. One shared instance is built on the application context. delCacheDir deletes the files
 * named by cdrRes and dataRes entries, plus the download directory, and leaves the records in
 * place.
 */
package com.library.android.ui.browser.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 离线资源索引：表 OFFLINE_RES 加一份内存 map（key -> OfflineRes），WebView 拦截请求时只查 map。
 */
public class CacheDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "CacheDbHelper";

    private static final String DB_NAME = "cdr_cache.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "OFFLINE_RES";
    private static final String COLUMN_KEY = "RES_KEY";
    private static final String COLUMN_VAL = "RES_VAL";
    private static final String COLUMN_TYPE = "RES_TYPE";
    private static final String COLUMN_HEADERS = "HEADERS";

    private static CacheDbHelper mInstance;

    // WebView 的 IO 线程与主线程都会读写
    private final Map<String, OfflineRes> mOfflineResMap = new ConcurrentHashMap<>();

    /**
     * The map field is initialised before this body runs, and the first getReadableDatabase inside
     * loadDbResources runs onCreate on a fresh install, so the query finds an empty table instead
     * of failing.
     */
    private CacheDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // 启动时就把数据库中的离线资源载入内存
        loadDbResources();
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; storing the application
     * context keeps the singleton from holding an activity.
     */
    public static synchronized CacheDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CacheDbHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on RES_KEY is what makes CONFLICT_REPLACE in the inserts replace
        // an existing row with the same key.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_KEY + " TEXT NOT NULL UNIQUE," +
                COLUMN_VAL + " TEXT," +
                COLUMN_TYPE + " TEXT," +
                COLUMN_HEADERS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Map<String, OfflineRes> getOfflineResMap() {
        return mOfflineResMap;
    }

    /**
     * 按 key 写入，已有同 key 的记录则替换
     */
    public void insertResToDb(OfflineRes res) {
        // With REPLACE, an existing row with the same key is deleted and the new one inserted; the
        // map is not touched.
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, toValues(res), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertResToMap(OfflineRes res) {
        mOfflineResMap.put(res.getKey(), res);
    }

    public void delResFromDb(String key) {
        getWritableDatabase().delete(TABLE_NAME, COLUMN_KEY + " = ?", new String[]{key});
    }

    public void delResFromMap(String key) {
        mOfflineResMap.remove(key);
    }

    /**
     * 一个事务内批量写入
     */
    public void insertResInTx(List<OfflineRes> resList) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // If any insert throws, endTransaction runs without setTransactionSuccessful and the whole
        // batch rolls back. An empty list commits an empty transaction.
        try {
            for (OfflineRes res : resList) {
                db.insertWithOnConflict(TABLE_NAME, null, toValues(res), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除所有 assets 包内资源的记录
     */
    public void delAllPackageResources() {
        // Only rows of type packageRes go; their map entries stay until delResFromMap or
        // loadDbResources removes them.
        getWritableDatabase().delete(TABLE_NAME, COLUMN_TYPE + " = ?", new String[]{"packageRes"});
    }

    /**
     * 清空内存 map 后重新载入表中全部记录
     */
    public void loadDbResources() {
        // Clearing first drops keys already deleted from the table; until the loop finishes,
        // readers on other threads can miss entries that are still present.
        mOfflineResMap.clear();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME,
                new String[]{COLUMN_KEY, COLUMN_VAL, COLUMN_TYPE, COLUMN_HEADERS},
                null, null, null, null, null);
        try {
            // Indexes 0 to 3 follow the projection order key, val, type, headers.
            while (cursor.moveToNext()) {
                OfflineRes res = new OfflineRes();
                res.setKey(cursor.getString(0));
                res.setVal(cursor.getString(1));
                res.setType(cursor.getString(2));
                res.setHeaders(cursor.getString(3));
                mOfflineResMap.put(res.getKey(), res);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 离线缓存开关：widgets-config.properties 的 local.cache，空值为 false
     */
    public boolean isLocalCacheOn() {
        String localCachePropStr = WidgetPropertiesUtils.getProperty(
                "widgets/widgets-config.properties",
                "local.cache");
        // Boolean.valueOf is true only for "true", ignoring case, so a value such as "yes" also
        // gives false.
        return Boolean.valueOf(StringUtils.isBlank(localCachePropStr) ? "false" : localCachePropStr);
    }

    /**
     * 离线资源下载目录（无结尾分隔符）；没有外部存储或写权限时为 null
     */
    public static String getCachePath() {
        File dir = WidgetFileUtils.getOwnCacheDirectory(OutletCenter.getHappOutlet().getApplication(),
                WidgetConfigProperties.TEMP_DIR + "cdr");
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * 清除 CDR 缓存：删除 cdrRes、dataRes 记录指向的文件和离线资源下载目录，全部删除成功时返回 true。
     * 记录本身保留，文件不存在时 CDR 会重新请求。
     */
    public static boolean delCacheDir() {
        boolean success = true;
        CacheDbHelper helper = getInstance(OutletCenter.getHappOutlet().getApplication());
        // Iterating a ConcurrentHashMap's values does not throw if another thread changes the map
        // meanwhile.
        for (OfflineRes res : helper.getOfflineResMap().values()) {
            if (!StringUtils.equals(res.getType(), "cdrRes") && !StringUtils.equals(res.getType(), "dataRes")) {
                continue;
            }
            if (StringUtils.isBlank(res.getVal())) {
                continue;
            }
            File file = new File(res.getVal());
            // A file that is already gone counts as success; only a failed delete of an existing
            // file makes the result false.
            if (file.exists() && !file.delete()) {
                WidgetLogger.e(TAG, "删除缓存文件失败：" + file.getPath());
                success = false;
            }
        }
        String cachePath = getCachePath();
        // With no cache directory available, only the file deletions above decide the result.
        if (cachePath != null) {
            File cacheDir = new File(cachePath);
            if (cacheDir.exists() && !WidgetFileUtils.deleteDir(cacheDir)) {
                WidgetLogger.e(TAG, "删除缓存目录失败：" + cachePath);
                success = false;
            }
        }
        return success;
    }

    private static ContentValues toValues(OfflineRes res) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, res.getKey());
        values.put(COLUMN_VAL, res.getVal());
        values.put(COLUMN_TYPE, res.getType());
        values.put(COLUMN_HEADERS, res.getHeaders());
        return values;
    }
}
